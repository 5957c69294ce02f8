/*
 * Accepts only nodes with no children and then takes the key from OnlyHasChildren.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Empty elements, both attributes and children.
 */
public class Empty extends OnlyHasChildren {

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // The child check comes first; a childless node must still pass OnlyHasChildren.create to
        // get a key.
        if (node.getChildren().isEmpty()) {
            return super.create(index, node);
        }
        return Optional.empty();
    }

    @Override
    public List<String> getHints() {
        // The hint replaces the parent's hint rather than adding to it.
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.Empty"));
    }
}
