package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Select matching nodes based on their node tag names (i.e. XML tag names). The resulting matcher class must implement
 * all expectations of the hint, here: the result must include the node tag name in the result.
 */
public class ForElement implements MatchKeyBuilder {

    private final Set<String> _tagNames;

    public ForElement(Collection<String> tagNames) {
        // The set drops duplicate tag names and keeps the first order, which the hint text shows.
        _tagNames = new LinkedHashSet<>(tagNames);
    }

    public ForElement(String... tagNames) {
        this(Arrays.asList(tagNames));
    }

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // Only the unqualified name is compared with the tag names.
        if (!_tagNames.contains(node.getUnqualifiedName())) {
            return Optional.empty();
        }
        // The key includes the actual tag name, so different tags from the same set never match
        // each other.
        return Optional.of(new MatchKey(getClass().getName() + "@" + node.getUnqualifiedName()));
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.ForElement", _tagNames));
    }
}
