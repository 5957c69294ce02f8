/*
 * Builds a match key from the merged-tree node that a node's parent is linked to, so nodes whose
 * parents link to the same merged node get equal keys. A node whose parent has no merged link gets
 * no key.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Matches nodes whose parents are linked to the same merged node.
 */
public class SameParent implements MatchKeyBuilder {

    public static @NotNull MatchKeyBuilder parentKey() {
        return new SameParent();
    }

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // The Optional is empty when the parent has no MERGED link. Otherwise the linked node's
        // key is paired with this class's name in a CombinedMatchKey.
        return Optional.ofNullable(node.getParent().getLink(LinkType.MERGED))
                .map(it -> new CombinedMatchKey(getClass().getName(), it.key()));
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.SameParent"));
    }
}
