package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.merge.MergeItem;

import java.util.List;

public interface AutoMergeSolver {
  /**
   * Get solver name
   *
   * @return name
   */
  String getDescription();

  /**
   * Get solver enabled by default
   *
   * @return is default
   */
  default boolean isSelectedByDefault() {
    return true;
  }

  /**
   * Check mergeItem is applicable for solver
   *
   * @param mergeItem - merge item
   * @return is applicable
   */
  boolean isApplicable(MergeItem mergeItem);

  /**
   * Apply solver for merge item
   *
   * @param item - merge item
   * @return was solver applied
   */
  boolean apply(MergeItem item) throws Exception;

  /**
   * Lets a solver refuse a selection of items. By default every selection is allowed.
   */
  default boolean canResolveItems(List<MergeItem> checkedItems) {
    return true;
  }

  /**
   * Used as the key in AutoMergeSolverRegistry.
   */
  String getId();
}
