/*
 * Immutable holder of the four trees of a three-way merge, plus links between nodes of different
 * trees and per-node hint strings. The base, left and right trees are given, and the merged tree
 * starts empty. Every change returns a new MergeDocument that reuses the unchanged persistent
 * maps. Links always involve a MERGED node and are stored in both directions, and link keeps at
 * most one partner per other link type. checkNode validates keys against the tree of their link
 * type before links or hints are read or changed. The static counter also issues node and root ids
 * for MergeNodeTree.
 */
package com.elnovio.upgrade.smartmerge.structure.storage;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.smartmerge.structure.LinkType;

import io.vavr.API;
import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.collection.Vector;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;

public class MergeDocument {

  private final static AtomicInteger GENERATOR = new AtomicInteger();
  /**
   * Each instance draws a new number, including every copy returned by update, link, unlink or
   * updateLinkHints, so sequence() tells document versions apart.
   */
  private final int sequence = nextSequence();

  /**
   * Shared by documents and MergeNodeTree ids; the atomic increment gives distinct numbers across
   * threads.
   */
  static int nextSequence() {
    return GENERATOR.incrementAndGet();
  }

  private final Map<LinkType, MergeNodeTree> trees;
  /**
   * Symmetric: if A lists B then B lists A, and a node never lists itself, since link requires two
   * different link types.
   */
  private final Map<MergeNodeKey, Vector<MergeNodeKey>> links;
  private final Map<MergeNodeKey, Vector<String>> hints;

  public MergeDocument() {
    this(MergeNodeTree.EMPTY, MergeNodeTree.EMPTY, MergeNodeTree.EMPTY);
  }

  public MergeDocument(MergeNodeTree base, MergeNodeTree left, MergeNodeTree right) {
    this.trees = API.Map(
      LinkType.BASE, base,
      LinkType.LEFT, left,
      LinkType.RIGHT, right,
      LinkType.MERGED, MergeNodeTree.EMPTY);
    this.links = HashMap.empty();
    this.hints = HashMap.empty();
  }

  private MergeDocument(Map<LinkType, MergeNodeTree> trees, Map<MergeNodeKey, Vector<MergeNodeKey>> links, Map<MergeNodeKey, Vector<String>> hints) {
    this.trees = trees;
    this.links = links;
    this.hints = hints;
  }

  public MergeNodeTree tree(LinkType linkType) {
    return trees.get(linkType).getOrNull();
  }

  public MergeDocument update(LinkType linkType, Function<MergeNodeTree, MergeNodeTree> updater) {
    // The merge function applies updater to the existing tree; the null default would be stored
    // only if linkType were absent from the map.
    return new MergeDocument(
      trees.put(linkType, null, (prev, ignored) -> updater.apply(prev)),
      links,
      hints
    );
  }

  public List<MergeNodeKey> links(MergeNodeKey node) {
    checkNode(node);
    // The node itself is appended last. For example, a merged node linked to a left node gives
    // [left, merged].
    return this.links
      .getOrElse(node, Vector.empty())
      .append(node)
      .asJava();
  }

  public MergeNodeKey getLink(MergeNodeKey node, LinkType linkType) {
    if (node.linkType() == linkType) {
      return node;
    }
    return links
      .get(node)
      .flatMap(links -> links.find(havingLinkType(linkType)))
      .getOrNull();
  }


  public MergeDocument link(MergeNodeKey first, MergeNodeKey second) {
    Preconditions.checkNotNull(first);
    Preconditions.checkNotNull(second);
    Preconditions.checkArgument(first.linkType() != second.linkType(), "cannot link to the same link type");
    Preconditions.checkArgument(first.linkType() == LinkType.MERGED || second.linkType() == LinkType.MERGED, "can only link to MERGED nodes");
    checkNode(first);
    checkNode(second);
    if (links.getOrElse(first, Vector.empty()).contains(second)) {
      return this;
    }
    // First drops each node's existing partner of the other's type, on both sides, so that each
    // node keeps at most one link per type.
    MergeDocument doc = unlink(first, second.linkType()).unlink(second, first.linkType());
    Vector<MergeNodeKey> firstLinked = doc.links.getOrElse(first, Vector.empty());
    Vector<MergeNodeKey> secondLinked = doc.links.getOrElse(second, Vector.empty());
    firstLinked = removeLink(firstLinked, second.linkType()).append(second);
    secondLinked = removeLink(secondLinked, first.linkType()).append(first);
    return new MergeDocument(
      doc.trees,
      doc.links
        .put(first, firstLinked)
        .put(second, secondLinked),
      hints
    );
  }

  public MergeDocument unlink(MergeNodeKey firstNode, LinkType linkType) {
    Preconditions.checkNotNull(firstNode);
    Preconditions.checkNotNull(linkType);
    Preconditions.checkArgument(firstNode.linkType() != linkType);

    // Only the first link of that type is removed; if there is none, the same document is
    // returned.
    return links
      .getOrElse(firstNode, Vector.empty())
      .find(havingLinkType(linkType))
      .map(secondNode -> new MergeDocument(
        trees,
        unlink(firstNode, secondNode),
        hints
      ))
      .getOrElse(this);
  }

  private Map<MergeNodeKey, Vector<MergeNodeKey>> unlink(MergeNodeKey firstNode, MergeNodeKey secondNode) {
    // Called only with a pair found in firstNode's list, so by symmetry both keys already hold
    // vectors and the null defaults go unused.
    return links
      .put(firstNode, null, (current, ignored) -> current.remove(secondNode))
      .put(secondNode, null, (current, ignored) -> current.remove(firstNode));
  }

  private Vector<MergeNodeKey> removeLink(Vector<MergeNodeKey> links, LinkType linkType) {
    return links.removeFirst(havingLinkType(linkType));
  }

  private static Predicate<MergeNodeKey> havingLinkType(LinkType linkType) {
    return nodeKey -> nodeKey.linkType() == linkType;
  }

  private void checkNode(MergeNodeKey key) {
    Preconditions.checkNotNull(key);
    // A node exists when its tree has a #self attribute for the id; get() throws if the map lacks
    // that link type.
    Preconditions.checkArgument(trees.get(key.linkType()).get().self(key.nodeId()) != null, key + " node does not exist");
  }


  public MergeDocument updateLinkHints(MergeNodeKey nodeKey, Vector<String> nodeHints) {
    checkNode(nodeKey);
    return new MergeDocument(
      trees,
      links,
      nodeHints.isEmpty() ? hints.remove(nodeKey) : hints.put(nodeKey, nodeHints)
    );
  }

  public Optional<List<String>> linkHints(MergeNodeKey nodeKey) {
    checkNode(nodeKey);
    return hints.get(nodeKey).map(v -> v.asJava()).toJavaOptional();
  }

  public int sequence() {
    return sequence;
  }
}
