package com.elnovio.upgrade.smartmerge.structure;

/**
 * Represents the resolution status of a given {@link MergeNode}.
 */
public enum Resolution {
  /**
   * The {@link MergeNode} has not yet been resolved.
   */
  UNRESOLVED,
  /**
   * The {@link MergeNode} has been kept as part of the resolution.
   */
  KEPT,
  /**
   * The {@link MergeNode} has been deleted as part of the resolution.
   */
  DELETED,
  /**
   * The {@link MergeNode} has been commented out as part of the resolution.
   */
  COMMENTED
}
