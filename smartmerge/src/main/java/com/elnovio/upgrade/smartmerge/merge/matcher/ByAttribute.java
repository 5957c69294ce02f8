/*
 * Builds match keys like ByOptionalAttribute, but only for nodes that declare every configured
 * attribute. If any one is missing from the node's traits, no key is built, so this rule cannot
 * match that node.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Match by the value of an attribute, for example names. Nodes are only matched if they declare all of the given attributes.
 */
public class ByAttribute extends ByOptionalAttribute {

    public ByAttribute(boolean ignoreCase, String... attributes) {
        super(ignoreCase, attributes);
    }

    /**
     * Defaults to case-sensitive comparison of attribute values.
     */
    public ByAttribute(String... attributes) {
        this(false, attributes);
    }

    @Override
    @NotNull
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        Map<String, Content> rawAttributes = node.traits();
        for (String attribute : _attributes) {
            // Only presence is checked here; the key itself, built from the attribute values,
            // comes from the parent class.
            if (!rawAttributes.containsKey(attribute)) {
                return Optional.empty();
            }
        }
        return super.create(index, node);
    }

    @Override
    public List<String> getHints() {
        // The hint lists the required attribute names.
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.ByAttribute", _attributes));
    }
}
