/*
 * Keys each node by its element name, with a shared hint.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Matching by element name
 */
public class SameElementName implements MatchKeyBuilder {

  @NotNull
  public static MatchKeyBuilder nodeName() { return new SameElementName(); }

  @Override
  public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
    // A null name yields no key; otherwise the name itself becomes the key text, with no class
    // prefix, so equal names in different trees match.
    return Optional.ofNullable(node.getName()).map(MatchKey::new);
  }

  @Override
  public List<String> getHints() {
    return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.SameElementName"));
  }
}
