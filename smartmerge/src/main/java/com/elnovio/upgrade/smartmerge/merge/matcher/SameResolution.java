/*
 * Keys a node by the name of its resolution, so nodes with the same resolution match. A node
 * without a resolution gets no key.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.google.common.collect.ImmutableList;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.List;
import java.util.Optional;

public class SameResolution implements MatchKeyBuilder {

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // Keys have the form "Resolution=" followed by r.name(). A null resolution yields an empty
        // Optional.
        return Optional.ofNullable(node.getResolution())
                .map(r -> new MatchKey("Resolution=" + r.name()));
    }

    @Override
    public List<String> getHints() {
        return ImmutableList.of("SameResolution");
    }
}
