/*
 * Turns a merge node into an optional match key plus hint texts; the one-argument form first
 * indexes the node's own subtree.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.List;
import java.util.Optional;

public interface MatchKeyBuilder {

  default Optional<MatchKey> create(MergeNode node) {
    return create(new MergeTreeIndex(node), node);
  }

  Optional<MatchKey> create(MergeTreeIndex index, MergeNode node);

  List<String> getHints();

}
