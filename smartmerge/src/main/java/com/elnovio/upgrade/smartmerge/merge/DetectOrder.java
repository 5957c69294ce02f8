/*
 * Merges a target's children with left first, and reruns the merge with right first when only the
 * right side changed the order relative to base.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;

import io.vavr.collection.Seq;
import io.vavr.collection.Stream;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Determine which MergeNode becomes the first by inspecting the modifications made to MERGED node list.
 * In case modification is unambiguous, i.e. made by single branch, then use that.
 */
class DetectOrder implements Order {

    @Override
    public void mergeInOrder(BiConsumer<MergeNode, List<MergeNode>> merger, MergeNode target, MergeNode base, MergeNode left, MergeNode right) {
        // The document state is saved before the first merge so it can be restored before the
        // right-first rerun.
        MergeDocument oldState = target.view().state();
        // The list gives the merger its priority order: left, then right, then base.
        merger.accept(target, Arrays.asList(left, right, base));
        if (orderChangedOnlyByRight(target)) {
            target.view().update(doc -> oldState);
            merger.accept(target, Arrays.asList(right, left, base));
        }
    }

    static boolean orderChangedOnlyByRight(MergeNode target) {
        return hasOrderChanges(target, LinkType.RIGHT) && !hasOrderChanges(target, LinkType.LEFT);
    }

    private static boolean hasOrderChanges(MergeNode target, LinkType linkType) {
        // Compares the side's flattened nodes, mapped to their MERGED nodes, with base's position
        // by position. zipAll pads the shorter list with null, so a length difference also counts
        // as a change: base [a, b] against right [b, a] gives true.
        return mergedLinks(target, linkType)
            .zipAll(mergedLinks(target, LinkType.BASE), null, null)
            .exists(t -> ! Objects.equals(t._1, t._2));
    }

    private static Seq<MergeNode> mergedLinks(MergeNode target, LinkType linkType) {
        return Stream.ofAll(target.getLink(linkType).flatten())
            .map(i -> i.getLink(LinkType.MERGED));
    }

}
