/*
 * Maps regions of one text (left) onto equal-length regions of another (right), using two parallel
 * lists where index i pairs _left[i] with _right[i]. Both sides of each put must be non-empty,
 * equal in length and in increasing, non-overlapping order; adjacent spans are allowed. To
 * translate a span, the map finds the first mapped span that fully contains it and shifts it by
 * that pair's offset.
 */
package com.elnovio.upgrade.common.text;

import java.util.ArrayList;
import java.util.List;

public class SpanMap
{
  private final List<Span> _left = new ArrayList<Span>();
  private final List<Span> _right = new ArrayList<Span>();

  public void put( Span left, Span right )
  {
    if ( left.getLength() != right.getLength() )
      throw new IllegalArgumentException("Spans are not the same length: " + left + ", " + right);

    if ( left.isEmpty() )
      throw new IllegalArgumentException("Spans are empty: " + left + ", " + right);

    if ( !_left.isEmpty() )
    {
      int size = _left.size();
      // Only the last pair needs checking, because every earlier put passed the same test, so both
      // lists stay sorted and disjoint.
      if ( left.getStart() < _left.get( size - 1 ).getEnd() )
        throw new IllegalArgumentException( "Left span is out of order: " + left + " (last was " + _left.get( size - 1 ) + ")");

      if ( right.getStart() < _right.get( size - 1 ).getEnd() )
        throw new IllegalArgumentException( "Right span is out of order: " + right + " (last was " + _right.get( size - 1 ) + ")");
    }

    _left.add( left );
    _right.add( right );
  }

  public boolean containsLeft( Span span )
  {
    return contains( _left, span );
  }

  public boolean containsRight( Span span )
  {
    return contains( _right, span );
  }

  private static boolean contains( List<Span> spans, Span span )
  {
    for ( Span s : spans )
    {
      if ( s.contains( span ) )
        return true;
    }
    return false;
  }

  public Span transformLeftToRight( Span left )
  {
    return transform( left, _left, _right );
  }

  public Span transformRightToLeft( Span right )
  {
    return transform( right, _right, _left );
  }

  private static Span transform( Span span, List<Span> fromList, List<Span> toList )
  {
    int n = fromList.size();
    for ( int i = 0; i < n; i++ )
    {
      Span fromSpan = fromList.get( i );
      Span toSpan = toList.get( i );
      if ( fromSpan.contains( span ) )
      {
        // If left 10:20 is mapped to right 30:40, delta is 20: 12:15 becomes 32:35, and the empty
        // 20:20 at the end becomes 40:40.
        int delta = toSpan.getStart() - fromSpan.getStart();
        return span.addOffset( delta );
      }
    }

    // No mapped span contains the given span: either no match or a partial match
    List<Span> overlaps = Spans.findOverlaps( fromList, span );

    // A span that crosses a boundary between mapped regions, or lies in an unmapped gap, cannot be
    // translated and is rejected either way.
    if ( overlaps.isEmpty() )
      throw new IllegalArgumentException( "The given span does not match any mapped spans: " + span );
    else
      throw new IllegalArgumentException( "The given span partially overlaps some mapped spans: " + span + ", " + overlaps );
  }
}
