/*
 * Immutable pair of text offsets plus the object they were produced for. The tree code builds each
 * one as start and start plus node length, so end is exclusive. Ranges compare by start and are
 * equal by all three fields.
 */
package com.elnovio.upgrade.smartmerge.texttree;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class Range implements Comparable<Range> {

  private final int _start;
  private final int _end;
  private final Object _source;

  public Range(int start, int end, Object source) {
    _start = start;
    _end = end;
    _source = source;
  }

  public int getStart() {
    return _start;
  }

  public int getEnd() {
    return _end;
  }

  public Object getSource() {
    return _source;
  }

  @Override
  public int compareTo(@NotNull Range o) {
    // Only the start offset is compared, so two ranges with the same start sort as equal even when
    // their ends or sources differ.
    return Integer.compare(_start, o._start);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Range)) {
      return false;
    }
    Range range = (Range) o;
    return _start == range._start &&
        _end == range._end &&
        Objects.equals(_source, range._source);
  }

  @Override
  public int hashCode() {
    int result = _start;
    result = 31 * result + _end;
    // A null source hashes to 0, which matches the null handling of Objects.equals in equals.
    result = 31 * result + (_source != null ? _source.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return _start + ":" + _end;
  }
}
