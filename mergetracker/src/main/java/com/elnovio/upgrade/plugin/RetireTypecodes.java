/*
 * Returns an empty result for non-typelist items. For typelists, it parses every version's
 * typelist into trees and takes the codes that are in New Base but not in Old Customer. It then
 * sets retired="true" on each typecode node of the chosen version's tree whose code is in that
 * set. The result is serialized with the TYPELIST serializer, and it is empty when nothing needs
 * retiring or the chosen version is absent.
 */
package com.elnovio.upgrade.plugin;

import com.elnovio.upgrade.plugin.merge.ConfigContentReader;
import com.elnovio.upgrade.plugin.merge.Locations;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.Version;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeType;
import com.elnovio.upgrade.smartmerge.state.ApplicationStateDatabase;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

import io.vavr.collection.Map;
import io.vavr.collection.Set;
import io.vavr.control.Option;

import java.util.Optional;

/**
 * Marks the typecodes that exist in New Base but not in Old Customer as retired in the typelist of the given
 * version, and returns the modified typelist in serialized form.
 */
public class RetireTypecodes {
  private static final String TYPECODE = "typecode";
  private static final String CODE = "code";
  /**
   * Fallback when a node has no code attribute, so codeAttribute returns a value instead of
   * failing.
   */
  private static final Content EMPTY_CONTENT = new Content("");

  private ConfigContentReader contentReader;

  public RetireTypecodes(ConfigContentReader contentReader) {
    this.contentReader = contentReader;
  }

  /**
   * Automatic mode edits the New Customer tree.
   */
  public Optional<String> applyAutomatically(MergeItem item) {
    return mergedTreeContent(Version.NewCustomer, item.locations());
  }

  /**
   * Dialog mode edits the New Base tree instead.
   */
  public Optional<String> applyToMergeDialog(MergeItem item) {
    return mergedTreeContent(Version.NewBase, item.locations());
  }

  private Optional<String> mergedTreeContent(Version version, Locations locations) {
    return isTypelist(locations) ? mergedTree(version, locations) : Optional.empty();
  }

  private Optional<String> mergedTree(Version version, Locations locations) {
    Map<Version, MergeNodeTree> versionMap = createVersionMergeNodeTreeMap(locations);
    // Empty when the chosen version has no entry in the map.
    return versionMap.get(version).flatMap(tree -> mergedTree(versionMap, tree)).toJavaOptional();
  }

  private Option<String> mergedTree(Map<Version, MergeNodeTree> versionMap, MergeNodeTree tree) {
    Set<Integer> nodesToRetire = typecodeNodesToRetire(versionMap, tree);
    if (nodesToRetire.nonEmpty()) {
      // foldLeft feeds each returned tree into the next retireTypecode call, so all ids end up
      // marked on one final tree.
      return buildText(nodesToRetire.foldLeft(tree, this::retireTypecode));
    } else {
      return Option.none();
    }
  }

  private Set<Integer> typecodeNodesToRetire(Map<Version, MergeNodeTree> versionMap, MergeNodeTree tree) {
    Set<String> outOfTheBoxTypecodes = outOfTheBoxTypecodes(versionMap);
    // Example: New Base has codes {a, b, c} and Old Customer has {a}, so typecode nodes in this
    // tree with code b or c are selected.
    return tree.content().keySet().filter(id -> isRetireable(tree, outOfTheBoxTypecodes, id));
  }

  private MergeNodeTree retireTypecode(MergeNodeTree tree, Integer id) {
    return tree.updateAttribute(id, "retired", "true");
  }

  private static Option<String> buildText(MergeNodeTree tree) {
    // Always Some, so emptiness comes only from the earlier checks.
    return Option.of(StandardMergeType.TYPELIST.serializer().buildTextTree(toMergeNode(tree)).buildText());
  }

  private static MergeNode toMergeNode(MergeNodeTree tree) {
    // Places the tree on the base side of a document whose other sides are empty, so the
    // serializer gets a MergeNode root.
    return new ApplicationStateDatabase(new MergeDocument(tree, MergeNodeTree.EMPTY, MergeNodeTree.EMPTY))
        .root(LinkType.BASE);
  }

  private Map<Version, MergeNodeTree> createVersionMergeNodeTreeMap(Locations locations) {
    // A version whose parse yields nothing becomes an empty tree and contributes no codes.
    return contentReader.read(locations).parse().mapValues(t -> t.getOrElse(MergeNodeTree.EMPTY));
  }

  private boolean isRetireable(MergeNodeTree tree, Set<String> outOfTheBoxTypecodes, Integer id) {
    return isTypecodeNode(tree, id) && outOfTheBoxTypecodes.contains(codeAttribute(tree, id));
  }

  private Set<String> outOfTheBoxTypecodes(Map<Version, MergeNodeTree> versionMap) {
    // Set difference: New Base codes minus Old Customer codes.
    return typeCodes(versionMap, Version.NewBase).removeAll(typeCodes(versionMap, Version.OldCustomer));
  }

  private Set<String> typeCodes(Map<Version, MergeNodeTree> versionMap, Version version) {
    // A version missing from the map contributes an empty set.
    return versionMap.get(version).toSet().flatMap(this::typecodeSet);
  }

  private Set<String> typecodeSet(MergeNodeTree tree) {
    return tree.content().keySet().filter(id -> isTypecodeNode(tree, id)).map(id -> codeAttribute(tree, id));
  }

  private String codeAttribute(MergeNodeTree tree, Integer id) {
    // Ids come from the tree's own content keys, so the node's attribute map is present.
    return tree.content().get(id).getOrNull().getOrElse(CODE, EMPTY_CONTENT).value();
  }

  private boolean isTypelist(Locations locations) {
    return locations.getMergeType() == StandardMergeType.TYPELIST;
  }

  private boolean isTypecodeNode(MergeNodeTree tree, Integer id) {
    // A node counts as a typecode when its own value is "typecode".
    return TYPECODE.equals(tree.self(id).value());
  }
}
