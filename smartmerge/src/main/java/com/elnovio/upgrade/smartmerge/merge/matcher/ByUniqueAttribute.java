/*
 * Narrows ByAttribute to attribute values that the tree index reports as unique, so repeated
 * values cannot produce ambiguous matches. A node is rejected if any configured attribute it
 * carries has a value that is not unique.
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
 * Match by the value of an attribute, for example names. Nodes only match if all of the attributes occur uniquely
 * in the same tree.
 */
public class ByUniqueAttribute extends ByAttribute implements MatchKeyBuilder {

    public ByUniqueAttribute(String... attributes) {
        // Always case-sensitive.
        super(false, attributes);
    }

    @Override
    @NotNull
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        Map<String, Content> traits = node.traits();
        for (String attribute : _attributes) {
            Content content = traits.get(attribute);
            // An absent attribute is skipped here, but the parent call still rejects the node
            // because ByAttribute requires every attribute. For example, with attribute "name", a
            // node name="x" gets no key when another node in the tree also has name="x".
            if (content != null && !index.isUniqueAttribute(attribute, content.value())) {
                return Optional.empty();
            }
        }
        // Uniqueness is checked first, so the parent's presence check and key building run only
        // for unique values.
        return super.create(index, node);
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.ByUniqueAttribute", _attributes));
    }
}
