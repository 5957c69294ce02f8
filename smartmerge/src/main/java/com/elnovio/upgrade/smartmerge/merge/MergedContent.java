/*
 * Pairs merged text with a resolved flag; toString returns that text, so converting to a string
 * yields the merged content.
 */
package com.elnovio.upgrade.smartmerge.merge;

public final class MergedContent {
  private final String _merged;
  private final boolean _resolved;

  public MergedContent(String merged, boolean resolved) {
    _merged = merged;
    _resolved = resolved;
  }

  public boolean isResolved() {
    return _resolved;
  }

  @Override
  public String toString() {
    return _merged;
  }
}
