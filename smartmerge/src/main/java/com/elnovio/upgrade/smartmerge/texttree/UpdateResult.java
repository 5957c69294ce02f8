/*
 * Describes one text edit in coordinates of the text before the edit: the replaced span from start
 * to end and the string put there. Instances compare by old start, and TextNodeContainer returns
 * its lists of them sorted that way.
 */
package com.elnovio.upgrade.smartmerge.texttree;

import org.jetbrains.annotations.NotNull;

public final class UpdateResult implements Comparable<UpdateResult> {

  private final int _start;
  private final int _end;
  private final String _updated;

  public UpdateResult(int start, int end, String updated) {
    _start = start;
    _end = end;
    _updated = updated;
  }

  public int getOldStart() {
    return _start;
  }

  public int getOldEnd() {
    return _end;
  }

  /**
   * This is the length of the replaced old span, not the change in total length. For example, a
   * span from 3 to 7 gives 4 whatever the replacement is.
   */
  public int getDelta() {
    return _end - _start;
  }

  public String getReplacement() {
    return _updated;
  }

  @Override
  public int compareTo(@NotNull UpdateResult o) {
    return Integer.compare(_start, o._start);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    UpdateResult that = (UpdateResult) o;

    // The replacement must be non-null, because both equals and hashCode call methods on it.
    return _start == that._start && _end == that._end && _updated.equals(that._updated);
  }

  @Override
  public int hashCode() {
    int result = _start;
    result = 31 * result + _end;
    result = 31 * result + _updated.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return String.format("rebuild: (%d:%d) is replaced with '%s'", _start, _end, _updated);
  }
}
