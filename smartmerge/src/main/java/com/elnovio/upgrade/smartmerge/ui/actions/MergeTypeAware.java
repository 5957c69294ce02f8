package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.merge.MergeType;

/**
 * Indicates which merge type supports this action
 */
public interface MergeTypeAware {
  /**
   * Returns true when the action applies to documents of the given merge type.
   */
  boolean supportsMergeType(MergeType mergeType);
}
