package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Match by the value of an attribute, for example names. Nodes match as long as the value of the attribute is the same,
 * even if the attribute does not exist.
 */
public class ByOptionalAttribute implements MatchKeyBuilder {

    protected final List<String> _attributes;
    protected final boolean _ignoreCase;

    public ByOptionalAttribute(boolean ignoreCase, String... attributes) {
        _attributes = Arrays.asList(attributes);
        _ignoreCase = ignoreCase;
    }

    @Override
    @NotNull
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // A missing attribute becomes null in the list, so two nodes that both lack it still
        // match.
        List<String> values = _attributes.stream()
                .map(node::trait)
                .map(content -> content == null ? null : (_ignoreCase ? content.value().toUpperCase() : content.value()))
                .collect(Collectors.toList());

        // ignoreCase is part of the key name, so case-sensitive and case-insensitive keys are
        // never equal.
        return Optional.of(new CombinedMatchKey(getClass().getName() + '@' + _ignoreCase, values, _attributes));
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.ByOptionalAttribute", _attributes));
    }
}
