/*
 * Gives one shared key to nodes that have no trait besides #self.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class OnlyHasChildren implements MatchKeyBuilder {

  @Override
  public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
    Set<String> keySet = node.traits().keySet();
    // Every node must carry #self; otherwise IllegalStateException is thrown instead of a key
    // being computed.
    Preconditions.checkState(keySet.contains("#self"));
    // With #self present, a size of one means no other trait exists.
    if (keySet.size() == 1) {
      return Optional.of(new MatchKey(getClass().getName()));
    }
    return Optional.empty();
  }

  @Override
  public List<String> getHints() {
    return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.OnlyHasChildren"));
  }
}
