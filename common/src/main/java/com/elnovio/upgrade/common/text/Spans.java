package com.elnovio.upgrade.common.text;

import java.util.ArrayList;
import java.util.List;

public class Spans
{
  private Spans() {}

  /**
   * Find all the spans which overlap the given span.
   * Spans which are adjacent to each other are not considered
   * to overlap.
   *
   * @return a List of spans which overlap span
   */
  public static List<Span> findOverlaps( List<Span> spans, Span span )
  {
    List<Span> overlaps = new ArrayList<Span>();

    for ( Span s : spans )
    {
      if ( s.overlaps( span ) )
      {
        overlaps.add( s );
      }
    }

    return overlaps;
  }

  /**
   * Finds every occurrence, overlapping ones included, because the search resumes one past each
   * match: "aa" in "aaa" gives 0:2 and 1:3. An empty substring yields an empty span at every
   * offset from 0 through length.
   */
  public static List<Span> findAll( String string, String substring )
  {
    List<Span> spans = new ArrayList<Span>();

    int stringLength = string.length();
    int substringLength  = substring.length();
    int foundIndex;

    for (int fromIndex = 0;
         fromIndex <= stringLength - substringLength
         && (foundIndex = string.indexOf(substring, fromIndex)) != -1;
         fromIndex = foundIndex + 1) {
      spans.add( new Span( foundIndex, foundIndex + substringLength ) );
    }

    return spans;
  }
}
