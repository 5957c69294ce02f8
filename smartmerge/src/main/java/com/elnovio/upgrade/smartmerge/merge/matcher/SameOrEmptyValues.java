/*
 * Keys nodes by the values of all their traits other than #self.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.google.common.collect.Maps;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Matches nodes by the values of all their traits except #self.
 */
public class SameOrEmptyValues implements MatchKeyBuilder {

  @Override
  public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
    // The #self trait is left out, so only the other traits shape the key.
    Map<String, Content> traits = Maps.filterKeys(node.traits(), key -> !"#self".equals(key));
    // A key is always produced, from the class name and a name-to-value view. A node with only
    // #self still gets one, built over an empty map.
    return Optional.of(new CombinedMatchKey(getClass().getName(), Maps.transformValues(traits, Content::value)));
  }

  @Override
  public List<String> getHints() {
    return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.SameValues"));
  }
}
