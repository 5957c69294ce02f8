/*
 * Gives comments no key and passes every other node to ElementLevel.depthIs(1), whose result alone
 * decides whether a key is produced.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Matches elements that are at depth 1 (i.e. top-level) and are not comments.
 */
public class TopLevelNonCommentElement implements MatchKeyBuilder {

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // The comment check runs first, so a comment at depth 1 is excluded whatever the depth
        // builder would return.
        return node.isComment() ? Optional.empty() : ElementLevel.depthIs(1).create(index, node);
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.TopLevelElement"));
    }
}
