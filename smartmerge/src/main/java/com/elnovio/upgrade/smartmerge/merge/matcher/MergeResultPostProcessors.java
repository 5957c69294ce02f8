/*
 * Offers a shared post-processor constant whose process step leaves the merged target tree
 * untouched.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.merge.MergeResultPostProcessor;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

public enum MergeResultPostProcessors implements MergeResultPostProcessor
{
  EMPTY {
    @Override
    public void process(MergeNode target) {
      // No post-processing involved
    }
  };
}
