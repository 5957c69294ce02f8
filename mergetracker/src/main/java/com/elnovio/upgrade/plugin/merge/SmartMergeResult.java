/*
 * Holds a smart merge's merged root node together with the merge type that produced it, as built
 * by SmartMergeFacade.
 */
package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

public class SmartMergeResult {

  private final MergeNode _mergeNode;
  private final MergeType _mergeType;

  public SmartMergeResult(final MergeNode mergeNode, final MergeType mergeType) {
    _mergeNode = mergeNode;
    _mergeType = mergeType;
  }

  public MergeNode mergeNode() {
    return _mergeNode;
  }

  public MergeType mergeType() {
    return _mergeType;
  }

}
