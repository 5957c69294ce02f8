/*
 * Callback that receives a merge result's root node for further processing.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;

public interface MergeResultPostProcessor {
  void process(MergeNode rootNode);
}
