/*
 * Immutable record of one change: the ordered replacements a ChangeBuilder collected, plus an
 * optional suppression. A null suppression means the change is live; anything else marks it
 * suppressed. Iteration walks the replacements.
 */
package com.elnovio.upgrade.common.text;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Change implements Iterable<Replacement>
{
  private final List<Replacement> _replacements;
  private final Suppression _suppression;

  public Change( List<Replacement> replacements, Suppression suppression )
  {
    // Wraps the caller's list as a read-only view instead of copying it.
    _replacements = Collections.unmodifiableList( replacements );
    _suppression = suppression;
  }

  public List<Replacement> replacements()
  {
    return _replacements;
  }

  public Suppression suppression()
  {
    return _suppression;
  }

  public boolean isSuppressed()
  {
    return _suppression != null;
  }

  public Iterator<Replacement> iterator()
  {
    return _replacements.iterator();
  }

  public String toString()
  {
    return "Change " + _replacements + (_suppression != null ? "(suppressed " + _suppression + ")" : "");
  }
}
