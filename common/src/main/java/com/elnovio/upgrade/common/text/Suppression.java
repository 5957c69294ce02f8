/*
 * Immutable pair of a span and a reason string, neither of which may be null. Two suppressions are
 * equal when both span and reason match, and the hash combines the same two fields.
 */
package com.elnovio.upgrade.common.text;

/**
 * A suppression keeps track of why a change was not applied,
 * together with the span it covers.
 */
public final class Suppression
{
  private final Span _span;
  private final String _reason;

  public Suppression( Span span, String reason )
  {
    // Both values are required, so equals, hashCode and toString never meet a null.
    if ( span == null )
      throw new NullPointerException( "'span' cannot be null" );

    if ( reason == null )
      throw new NullPointerException( "'reason' cannot be null" );

    _span = span;
    _reason = reason;
  }

  public Span span()
  {
    return _span;
  }

  public String reason()
  {
    return _reason;
  }

  public boolean equals( Object o )
  {
    if ( this == o )
      return true;
    if ( o == null || getClass() != o.getClass() )
      return false;

    Suppression that = (Suppression)o;

    return _reason.equals( that._reason ) && _span.equals( that._span );
  }

  public int hashCode()
  {
    int result = _span.hashCode();
    result = 31 * result + _reason.hashCode();
    return result;
  }

  public String toString()
  {
    return "Suppressed " + _span + " with reason '" + _reason + "'";
  }
}
