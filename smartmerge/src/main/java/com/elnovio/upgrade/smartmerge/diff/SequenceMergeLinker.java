/*
 * Aligns base, left and right into rows through repeated pairwise diffs. Each pass fills the base
 * with null placeholders for the elements the other side adds, so later passes line up against a
 * base that already accounts for the earlier ones. diff does the pairwise step: it cuts both
 * sequences at the edit boundaries, where common and changed regions alternate, and zips the
 * matching pieces.
 */
package com.elnovio.upgrade.smartmerge.diff;

import io.vavr.API;
import io.vavr.Tuple2;
import io.vavr.Tuple3;
import io.vavr.collection.Array;
import io.vavr.collection.Seq;
import io.vavr.collection.Vector;
import io.vavr.control.Option;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;

/**
 * Links (merges) three sequences into triples via given {@link #extractor}: elements having equal result of extractor would go together.
 * In case of mismatch null values would take place in resulting tuples.
 *
 * @param <T> Base element type for all sequences
 */
public final class SequenceMergeLinker<T> {

  private final Function<T, ?> extractor;
  private final Tuple2<T, T> emptyPair = API.Tuple(null, null);

  public SequenceMergeLinker(@NotNull final Function<T, ?> extractor) {this.extractor = Objects.requireNonNull(extractor);}

  @NotNull
  public Seq<Tuple3<T, T, T>> link(@NotNull final Iterable<T> base, @NotNull final Iterable<T> left, @NotNull final Iterable<T> right) {
    // For example, base [x,z] diffed against left [x,y,z] gives the refined base [x,null,z].
    Seq<T> refinedBase = diff(base, left).map(t -> t._1);
    Seq<Tuple2<T, T>> diffRefinedBaseVsRight = diff(refinedBase, right);
    Seq<T> twiceRefinedBase = diffRefinedBaseVsRight.map(t -> t._1);   // base if reduced to match right
    Seq<Tuple2<T, T>> diffBase2VsLeft = diff(twiceRefinedBase, left);  // twiceRefinedBase vs left
    // zipAll pads with emptyPair when the two alignments differ in length; each row takes base and
    // left from the final diff and right from the second diff.
    return diffBase2VsLeft.zipAll(diffRefinedBaseVsRight, emptyPair, emptyPair)
            .map(t -> API.Tuple(t._1._1, t._1._2, t._2._2));
  }

  private Seq<Tuple2<T, T>> diff(@NotNull final Iterable<T> a, @NotNull final Iterable<T> b) {
    final Seq<T> seqA = Array.ofAll(a);
    final Seq<T> seqB = Array.ofAll(b);
    // Placeholders become None through Option.of, so they match each other and the extractor never
    // sees null.
    final Seq<Edit> edits = Vector.ofAll(Diff.computeEdits(extracted(seqA), extracted(seqB)));
    // For a=[x,y,z] and b=[x,q,z], the edit Replace(1,2,1,2) gives the slices [x],[y],[z] and
    // [x],[q],[z] and the rows (x,x),(y,q),(z,z); within a slice pair the shorter slice is padded
    // with null.
    final Seq<Seq<T>> aSlices = slice(seqA, editsToSlicePoints(edits, Edit::getBeginA, Edit::getEndA));
    final Seq<Seq<T>> bSlices = slice(seqB, editsToSlicePoints(edits, Edit::getBeginB, Edit::getEndB));
    return aSlices.zip(bSlices)
            .flatMap(t -> t._1.zipAll(t._2, null, null));
  }

  private Seq<Option<?>> extracted(final Seq<T> seq) {
    return seq.map(it -> Option.of(it).map(extractor));
  }

  private static Seq<Integer> editsToSlicePoints(Seq<Edit> edits,
                                                 Function<Edit, Integer> begin, Function<Edit, Integer> end) {
    return edits.flatMap(edit -> API.List(begin, end).map(f -> f.apply(edit)));
  }

  private static <T> Seq<Seq<T>> slice(final Seq<T> seq, final Seq<Integer> slicePoints) {
    return slicePoints.prepend(0).append(seq.size()).sliding(2).toStream()
            .map(slice -> seq.slice(slice.head(), slice.last()));
  }
}
