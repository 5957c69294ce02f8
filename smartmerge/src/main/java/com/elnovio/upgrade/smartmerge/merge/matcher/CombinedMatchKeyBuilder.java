/*
 * Joins several builders with AND logic: a node gets a key only if every builder yields one, and
 * the combined key holds the partial keys in builder order. Hints are concatenated in the same
 * order.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CombinedMatchKeyBuilder implements MatchKeyBuilder {

    private final List<MatchKeyBuilder> _builders;

    public CombinedMatchKeyBuilder(MatchKeyBuilder[] builders) {
        _builders = Arrays.asList(builders);
    }

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        List<MatchKey> keys = new ArrayList<>();
        for (MatchKeyBuilder builder : _builders) {
            // The first builder that yields nothing stops the loop, so later builders are never
            // called; for example, ForElement("schema") on an "element" node ends it before any
            // other part runs.
            Optional<MatchKey> key = builder.create(index, node);
            if (!key.isPresent()) {
                return Optional.empty();
            }
            keys.add(key.get());
        }
        // The whole list is passed as a single key, so two combined keys are equal only if all
        // partial keys match in order.
        return Optional.of(new CombinedMatchKey(getClass().getName(), keys));
    }

    @Override
    public List<String> getHints() {
        return _builders.stream().flatMap((builder) -> builder.getHints().stream()).collect(Collectors.toList());
    }

    public static MatchKeyBuilder combine(MatchKeyBuilder... builders) {
        return new CombinedMatchKeyBuilder(builders);
    }
}
