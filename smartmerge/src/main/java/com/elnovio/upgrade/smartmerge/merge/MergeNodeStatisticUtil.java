/*
 * Counts merge outcomes in a node's tree: each public method hands a predicate on Content to
 * getNumberOf, which flattens the tree and counts every trait value that matches.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.function.Predicate;

public class MergeNodeStatisticUtil {

  public static long getNumberOfConflicts(MergeNode node) {
    return getNumberOf(node, m -> m.mergeStatus().isConflict());
  }

  /**
   * The resolved and unresolved predicates split conflicts on UNRESOLVED, so their counts always
   * add up to getNumberOfConflicts.
   */
  public static long getNumberOfResolvedConflicts(MergeNode node) {
    return getNumberOf(node, m -> m.mergeStatus().isConflict() && m.resolution() != Resolution.UNRESOLVED);
  }

  public static long getNumberOfUnresolvedConflicts(MergeNode node) {
    return getNumberOf(node, m -> m.mergeStatus().isConflict() && m.resolution() == Resolution.UNRESOLVED);
  }

  public static long getNumberOfChangesMadeByLeft(MergeNode node) {
    return getNumberOf(node, m -> m.mergeStatus().isChangeMadeByLeft());
  }

  public static long getNumberOfChangesMadeByRight(MergeNode node) {
    return getNumberOf(node, m -> m.mergeStatus().isChangeMadeByRight());
  }

  /**
   * Trait values are counted, not nodes, so a node with two conflicting traits adds two.
   */
  private static long getNumberOf(MergeNode node, Predicate<Content> predicate) {
    return node.flatten().flatMap(n -> n.traits().values().stream().filter(predicate)).count();
  }
}
