/*
 * Wraps a predicate over the tree index and the node. When it holds, the node gets a key made from
 * the given name, which is also the single hint.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

public class PredicateKeyBuilder implements MatchKeyBuilder {

  private final String name;
  private final BiPredicate<MergeTreeIndex, MergeNode> predicate;

  public PredicateKeyBuilder(String name, BiPredicate<MergeTreeIndex, MergeNode> predicate) {
    this.name = name;
    this.predicate = predicate;
  }

  @Override
  public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
    // All nodes passing the predicate share one key text, so nothing else tells them apart.
    return predicate.test(index, node) ? Optional.of(new MatchKey(name)) : Optional.empty();
  }

  @Override
  public List<String> getHints() {
    return Collections.singletonList(name);
  }
}
