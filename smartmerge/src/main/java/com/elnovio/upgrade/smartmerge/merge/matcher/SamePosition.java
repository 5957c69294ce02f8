/*
 * Keys a node by its name and its index among the siblings that share that name. For example, the
 * second of several equally named siblings in one tree gets the same key as the second in another
 * tree. A key is always returned.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Compares elements using only their positions among equally named siblings.
 */
public class SamePosition implements MatchKeyBuilder {

    public static @NotNull MatchKeyBuilder orderInEquallyNamedSiblings() {
        return new SamePosition();
    }

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        // The index comes from whatever list siblings() returns for the name filter. If the node
        // sits at index 2 of that list and is named "Step", the key ends in "@Step#2". indexOf
        // gives -1 when the node is not in the list.
        int position = equallyNamedSiblingsOf(node).indexOf(node);
        return Optional.of(new MatchKey(getClass().getName() + "@" + node.getName() + "#" + position));
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.SamePosition"));
    }

    /**
     * The filter uses exact, case-sensitive equality with the given node's name.
     */
    private static List<MergeNode> equallyNamedSiblingsOf(MergeNode node) {
        return node.siblings(n -> n.getName().equals(node.getName()));
    }
}
