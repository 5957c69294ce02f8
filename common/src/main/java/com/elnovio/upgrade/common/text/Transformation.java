/*
 * Immutable pairing of a source text with its ordered changes. The list is wrapped read-only
 * rather than copied, so it still shows later additions made by the list's owner.
 */
package com.elnovio.upgrade.common.text;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Transformation implements Iterable<Change>
{
  private final List<Change> _changes;
  private final String _text;
  
  public Transformation( String text, List<Change> changes )
  {
    _changes = Collections.unmodifiableList( changes );
    _text = text;
  }

  public List<Change> changes()
  {
    return _changes;
  }

  public Iterator<Change> iterator()
  {
    return _changes.iterator();
  }

  /**
   * Returns the text associated with this transformation.
   */
  public String getText()
  {
    return _text;
  }
}
