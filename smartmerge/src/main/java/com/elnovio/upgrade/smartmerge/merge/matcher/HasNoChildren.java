/*
 * Gives every childless node one identical key built from the class name, and nodes with children
 * get none.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Only matches nodes that do not have any child nodes.
 */
public class HasNoChildren implements MatchKeyBuilder {

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        if (node.getChildren().isEmpty()) {
            // The key has no node-specific part, so it tells childless nodes apart only when
            // combined with other builders.
            return Optional.of(new MatchKey(getClass().getName()));
        }
        return Optional.empty();
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.HasNoChildren"));
    }
}
