/*
 * Keys every node that is not a direct child of the root with one shared key.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Gives a common match key to every element that is not a direct child of the root.
 */
public class NotTopLevelElement implements MatchKeyBuilder {

  @Override
  public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
    if (!isTopLevelElement(node)) {
      // All such nodes share the class name as their key, so any of them can match whichever node
      // registered it first.
      return Optional.of(new MatchKey(getClass().getName()));
    }
    return Optional.empty();
  }

  private boolean isTopLevelElement(MergeNode node)
  {
    MergeNode parent = node.getParent();
    // The root itself has a null parent, so it is not top level and also gets the key.
    return parent != null && parent.getParent() == null;
  }

  @Override
  public List<String> getHints() {
    return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.NotTopLevelElement"));
  }
}
