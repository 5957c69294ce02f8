/*
 * Runs a three-way structural merge of one item's content when its merge type is supported by
 * smart tools and the content is not too large. Each version's content is parsed and failed parses
 * are dropped. An optional mapper may then rewrite the parsed trees, and the merge proceeds only
 * if old base, old customer and new base trees all remain. An empty Optional means the item was
 * skipped; otherwise the result pairs the merged root with the merge type.
 */
package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.SmartMerge;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

import io.vavr.API;
import io.vavr.collection.Map;
import io.vavr.control.Try;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

final class SmartMergeFacade {

  static Optional<SmartMergeResult> smartMerge(VersionedContent content) {
    return smartMerge(content, UnaryOperator.identity());
  }

  /**
   * The mapper sees only successfully parsed trees and runs before the required-version check, so
   * removing a required tree makes the result empty.
   */
  @SuppressWarnings("WeakerAccess")
  static Optional<SmartMergeResult> smartMerge(VersionedContent content, UnaryOperator<Map<Version, MergeNodeTree>> mapper) {
    return canMerge(content) ?
      merge(content, mapper) :
      Optional.empty();
  }

  private static boolean canMerge(final VersionedContent content) {
    return content.mergeType().isSupportedBySmartTools() &&
      !content.isTooLarge();
  }

  /**
   * Only trees that were successfully parsed are used, those which failed to parse are ignored.
   * If any of the required trees isn't parsed, merging is skipped.
   */
  private static Optional<SmartMergeResult> merge(
    final VersionedContent content,
    final UnaryOperator<Map<Version, MergeNodeTree>> mapper
  ) {
    // A new customer tree may be absent; only the three versions checked below are required.
    Map<Version, MergeNodeTree> parsed = mapper.apply(content.parse()
      .filterValues(Try::isSuccess)
      .mapValues(Try::get));

    // a required version is missing
    if (!parsed.keySet()
      .containsAll(API.Set(Version.OldBase, Version.OldCustomer, Version.NewBase))) {
      return Optional.empty();
    }

    return Optional.of(
      mergeResult(content, parsed)
    );
  }

  @NotNull
  private static SmartMergeResult mergeResult(
    final VersionedContent content,
    final Map<Version, MergeNodeTree> parsed
  ) {
    // withDefaultValue(null) lets the map serve as a Function; the three versions it is asked for
    // were checked present, so the null default is not reached.
    return new SmartMergeResult(
      merge(content.mergeType(), parsed.withDefaultValue(null)),
      content.mergeType()
    );
  }

  /**
   * Trees are passed in old base, old customer, new base order, and the MERGED root of the result
   * is returned.
   */
  private static MergeNode merge(MergeType mergeType, Function<Version, MergeNodeTree> content) {
    return SmartMerge.mergeDocuments(
      mergeType,
      content.apply(Version.OldBase),
      content.apply(Version.OldCustomer),
      content.apply(Version.NewBase)
    )
      .root(LinkType.MERGED);
  }

  private SmartMergeFacade() {
  }
}
