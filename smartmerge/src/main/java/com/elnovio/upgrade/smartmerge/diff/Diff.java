/*
 * Adapts vavr sequences to JGit's diff API so that the histogram algorithm can compute the edit
 * list between two sequences. Each sequence is wrapped as a JGit Sequence, and SeqComparator
 * compares and hashes elements by index.
 */
package com.elnovio.upgrade.smartmerge.diff;

import io.vavr.collection.Seq;

import java.util.Objects;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;

final class Diff {

  private static final DiffAlgorithm ALGORITHM =
          DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM);

  static <T> Iterable<Edit> computeEdits(Seq<T> a, Seq<T> b) {
    return ALGORITHM.diff(new SeqComparator<>(), new Wrapper<>(a), new Wrapper<>(b));
  }

  private Diff() {}

  private static class SeqComparator<T> extends SequenceComparator<Wrapper<T>> {
    @Override
    public boolean equals(final Wrapper<T> original, final int originalIndex, final Wrapper<T> revised, final int revisedIndex) {
      // Objects.equals lets two null elements compare equal.
      return Objects.equals(original.get(originalIndex), revised.get(revisedIndex));
    }

    @Override
    public int hash(final Wrapper<T> seq, final int i) {
      // hashCode is called directly, so elements must be non-null; values that are equal must hash
      // equal for the histogram algorithm to match them.
      return seq.get(i).hashCode();
    }
  }

  private static class Wrapper<T> extends Sequence {
    private final Seq<T> sequence;

    private Wrapper(final Seq<T> sequence) {this.sequence = sequence;}

    public int size() {return sequence.size();}

    T get(int index) {
      return sequence.get(index);
    }
  }
}
