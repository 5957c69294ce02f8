/*
 * Value that pairs a span of the original text with the text that replaces it. An empty span makes
 * it an insertion. The ordinal orders it among replacements that start at the same offset.
 */
package com.elnovio.upgrade.common.text;

public final class Replacement implements Comparable<Replacement>
{
  final Span _span;
  final int _ordinal;
  final String _text;

  public Replacement( Span span, int ordinal, String text )
  {
    if ( span == null )
      throw new NullPointerException( "'span' is null!" );

    if ( text == null )
      throw new NullPointerException( "'text' is null!" );

    _span = span;
    _ordinal = ordinal;
    _text = text;
  }

  public Span span()
  {
    return _span;
  }

  public int ordinal()
  {
    return _ordinal;
  }

  public String text()
  {
    return _text;
  }

  public boolean isInsert()
  {
    return _span.isEmpty();
  }

  public int compareTo( Replacement o )
  {
    // Orders by start offset; at equal starts insertions come before replacements, and then the
    // ordinal decides. Ordinals are compared rather than subtracted, because values near
    // Integer.MIN_VALUE/2 and Integer.MAX_VALUE/2 can overflow when subtracted. End and text are
    // ignored, so two distinct replacements can compare as 0.
    if ( _span.getStart() == o._span.getStart() )
    {
      if ( isInsert() != o.isInsert() )
      {
        return isInsert() ? -1 : 1;
      }
      else
      {
        return _ordinal == o._ordinal ? 0 : _ordinal < o._ordinal ? -1 : 1;
      }
    }
    else
    {
      return _span.getStart() < o._span.getStart() ? -1 : 1;
    }
  }

  public boolean equals( Object o )
  {
    if ( this == o )
      return true;
    if ( o == null || getClass() != o.getClass() )
      return false;

    Replacement that = (Replacement)o;

    return _ordinal == that._ordinal && _span.equals( that._span ) && _text.equals( that._text );
  }

  public String toString()
  {
    return "(" + _span + ") => " + _text;
  }

  public int hashCode()
  {
    int result = _span.hashCode();
    result = 31 * result + _ordinal;
    result = 31 * result + _text.hashCode();
    return result;
  }
}
