/*
 * Builds a key from every trait of a node except "#self", mapping each trait name to its content
 * value. Nodes whose remaining traits carry equal values under the same names therefore get equal
 * keys.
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
 * A node has the same value as another, if all its traits other than "#self" have the same values.
 */
public class SameValues implements MatchKeyBuilder {

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // Maps.filterKeys returns a live filtered view of node.traits(), not a copy.
        final Map<String, Content> traits = Maps.filterKeys(node.traits(), key -> !"#self".equals(key));

        // A node with no traits, or with only "#self", gets no key and is never matched by value
        // alone.
        if (traits.isEmpty()) {
            return Optional.empty();
        }

        // transformValues is also a lazy view, so each Content::value is read through the
        // underlying trait map.
        return Optional.of(new CombinedMatchKey(getClass().getName(), Maps.transformValues(traits, Content::value)));
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.SameValues"));
    }
}
