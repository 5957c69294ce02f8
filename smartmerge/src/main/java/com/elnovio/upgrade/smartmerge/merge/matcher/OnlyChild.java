/*
 * Keys nodes that are their parent's single child, using the hint text as the key.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

public class OnlyChild extends PredicateKeyBuilder {

  public OnlyChild() {
    super(SmartMergeBundle.message("merge.matchHint.OnlyChild"), (i, n) -> isOnlyChild(n));
  }

  private static boolean isOnlyChild(MergeNode node)
  {
    MergeNode parent = node.getParent();
    // The root, with no parent, never qualifies.
    return parent != null && parent.getChildren().size() == 1;
  }
}
