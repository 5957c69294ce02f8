/*
 * Gives the same position key as SamePosition, except that language pack nodes get no key and so
 * are left out of position-based matching. A node counts as a language pack node when its name is
 * in LANGUAGE_PACK_NODES and it has a locale or language attribute.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class SamePositionExcludeLanguagePackNodes implements MatchKeyBuilder {

    public static final List<String> LANGUAGE_PACK_NODES = Arrays.asList(
            "StepLocalization", "Classification", "Name",
            "OpName", "Description"
    );

    private static final List<String> LANGUAGE_PACK_ATTRIBUTES = Arrays.asList("locale", "language");

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        if (isLanguagePackNode(node)) {
            return Optional.empty();
        }

        // A SamePosition is created on each call and holds no fields, so this is equivalent to
        // reusing one instance.
        return new SamePosition().create(index, node);
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.SamePositionExcludeLanguagePackNodes"));
    }

    /**
     * Both conditions must hold. A "Name" node with neither attribute still gets a position key,
     * and so does a node with a locale attribute whose name is not in the list.
     */
    private boolean isLanguagePackNode(MergeNode node) {
        return LANGUAGE_PACK_NODES.contains(node.getName()) && LANGUAGE_PACK_ATTRIBUTES.stream()
                .anyMatch(node::hasAttribute);
    }
}
