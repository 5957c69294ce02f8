/*
 * Accepts only nodes whose unqualified name ends with the configured suffix.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ElementNameEndsWith implements MatchKeyBuilder {

    private final String _endsWith;

    public ElementNameEndsWith(String endsWith) {
        _endsWith = endsWith;
    }

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // The test is case-sensitive and uses the unqualified name.
        if (!node.getUnqualifiedName().endsWith(_endsWith)) {
            return Optional.empty();
        }
        // The key holds only the class and the suffix, so every accepted node gets the same key;
        // other builders must tell such nodes apart.
        return Optional.of(new MatchKey(getClass() + "@" + _endsWith));
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.ElementNameEndsWith", _endsWith));
    }
}
