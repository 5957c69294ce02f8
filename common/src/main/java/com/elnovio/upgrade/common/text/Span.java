/*
 * Immutable half-open range of character offsets, with start inclusive, end exclusive and end
 * never below start. An empty span marks an insertion point.
 */
package com.elnovio.upgrade.common.text;

public final class Span
{
  private final int _start;
  private final int _end;

  public Span( int start, int end )
  {
    // Negative offsets are accepted here; isValidFor does the check against a concrete text.
    if ( end < start )
      throw new IllegalArgumentException( "end must be >= start: " + start + ":" + end );

    _start = start;
    _end = end;
  }

  public int getStart()
  {
    return _start;
  }

  public int getEnd()
  {
    return _end;
  }

  public boolean isValidFor( String text )
  {
    return _start >= 0 && _end <= text.length();
  }

  public String substringOf( String text )
  {
    return text.substring( _start, _end );
  }

  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    if ( !(o instanceof Span) )
    {
      return false;
    }

    Span span = (Span)o;

    return _start == span._start && _end == span._end;

  }

  public int hashCode()
  {
    int result = _start;
    result = 31 * result + _end;
    return result;
  }

  public String toString()
  {
    return _start+":"+_end;
  }

  public Span addOffset( int delta )
  {
    return new Span( _start + delta, _end + delta );
  }

  public Span subtractOffset( int delta )
  {
    return new Span( _start - delta, _end - delta );
  }

  public int getLength()
  {
    return _end - _start;
  }

  public boolean isEmpty()
  {
    return _start == _end;
  }

  public boolean contains( Span other )
  {
    // Inclusive at both ends, so a span contains itself and the empty span at its end, as 2:5
    // contains 5:5.
    return _start <= other._start && other._end <= _end;
  }

  public boolean overlaps( Span other )
  {
    // Strict comparisons mean touching spans such as 2:5 and 5:8 do not overlap. An empty span
    // strictly inside does, as 3:3 overlaps 2:5.
    return _start < other._end && other._start < _end;
  }
}
