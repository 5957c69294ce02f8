/*
 * Links the lines of three plain-text source trees to new children of a MERGED target tree.
 * linkNodesIntoTarget wraps the sources and calls computeMergeLinks, which checks link types and
 * gathers each source root's descendants whose trimmed name is not blank. Those three sequences go
 * to a shared SequenceMergeLinker that lines them up by trimmed name. Each resulting row, with
 * nulls dropped, is paired with a freshly appended target child, and every source node in the row
 * is linked to it.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.smartmerge.diff.SequenceMergeLinker;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import io.vavr.API;
import io.vavr.Tuple2;
import io.vavr.collection.Iterator;
import io.vavr.collection.Seq;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * A naive {@link MergeNodeLinker} for plain text, matching as many lines as possible in order from top to bottom.
 */
class TextNodeLinker implements MergeNodeLinker {

    /**
     * Shared by all calls; nodes compare by trimmed name, so "  foo" and "foo " line up as the
     * same line.
     */
    private static final SequenceMergeLinker<MergeNode> LINKER = new SequenceMergeLinker<MergeNode>(TextNodeLinker::normalizeNodeName);

    @Override
    public void linkNodesIntoTarget(MergeNode target, List<MergeNode> sourceNodes) {
        Seq<MergeNode> sourceRoots = Stream.ofAll(sourceNodes);
        // In each pair the first element is the source node and the second the target child it is
        // linked to.
        computeMergeLinks(target, sourceRoots).forEach(t -> t._1.link(t._2));
    }

    @Override
    public Option<MergeResultPostProcessor> mergeResultPostProcessor() {
        return Option.none();
    }

    @Override
    public UnaryOperator<String> transformContentBeforeEquals() {
        return content -> content == null ? null : content.trim();
    }

    @Override
    public Inserter inserter() {
        return Inserters::insertAfterSibling;
    }

    @Override
    public void updateInserter(Inserter inserter) {
        throw new UnsupportedOperationException();
    }

    private static Seq<Tuple2<MergeNode, MergeNode>> computeMergeLinks(MergeNode target, Seq<MergeNode> sourceRoots) {
        Preconditions.checkArgument(target.getLinkType() == LinkType.MERGED, "Must only be linking to MERGED tree");
        Preconditions.checkArgument(sourceRoots.forAll(n -> n.getLinkType() != LinkType.MERGED), "Must only be linking non-MERGED nodes");

        // The child iterator is endless and lazy, so the zip below appends exactly one empty child
        // per aligned row and no more.
        return computeMergeLinks(createChildren(target), sourceRoots);
    }

    private static Seq<Tuple2<MergeNode, MergeNode>> computeMergeLinks(Iterable<MergeNode> targetNodes, Seq<MergeNode> sourceRoots) {
        // Blank or whitespace-only lines are filtered out here, so they never take part in
        // alignment and never get linked.
        Seq<Iterable<MergeNode>> sourceNodes = sourceRoots.map(TextNodeLinker::nonEmptyDescendants);
        // A null in a row stands for a source lacking that line; for example, the row (a, null, a)
        // becomes (a, a), and both nodes are linked to one new child.
        return linkSourceNodes(sourceNodes)
                .map(row -> row.removeAll(Objects::isNull))
                .zip(targetNodes)
                .flatMap(t -> t._1.map(x -> API.Tuple(x, t._2)));
    }

    private static Seq<Seq<MergeNode>> linkSourceNodes(Seq<Iterable<MergeNode>> src) {
        // Requires at least three source roots; only the first three are passed to the linker.
        return LINKER.link(src.get(0), src.get(1), src.get(2))
                .map(t -> API.List(t._1, t._2, t._3));
    }

    private static Iterator<MergeNode> createChildren(MergeNode target) {
        // Each pulled element appends a new child with an empty name to the target.
        return Iterator.continually(() -> target.appendChild(""));
    }

    private static String normalizeNodeName(MergeNode node) {
        return node.getName().trim();
    }

    private static Iterable<MergeNode> nonEmptyDescendants(MergeNode node) {
        return Stream.ofAll(node.descendants()).filter(n -> !n.getName().trim().isEmpty());
    }
}
