package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Defines merge order for merger.
 */
public interface Order {

  /**
   * The order to be detected based on the structure of the nodes.
   */
  Order DETECT = new DetectOrder();

  /**
   * Merges the specified nodes in a specific order.
   *
   * @param mergeFunction Function to merge the nodes.
   * @param target        Node to merge into.
   * @param base          Node of base content.
   * @param left          Left node.
   * @param right         Right node.
   */
  void mergeInOrder(BiConsumer<MergeNode, List<MergeNode>> mergeFunction, MergeNode target,
      MergeNode base, MergeNode left, MergeNode right);
}
