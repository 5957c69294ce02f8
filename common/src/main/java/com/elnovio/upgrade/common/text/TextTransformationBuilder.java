/*
 * Collects changes against one fixed text. startChange hands out a change builder, and its finish
 * adds the built Change to the shared list that build wraps into a Transformation. Every change
 * builder draws its ordinals from counters on this outer object, which is how insertions at one
 * offset are ordered across different changes.
 */
package com.elnovio.upgrade.common.text;

import java.util.ArrayList;
import java.util.List;

public final class TextTransformationBuilder implements TransformationBuilder
{
  private final List<Change> _changes = new ArrayList<Change>();
  private final String _text;

  // not synchronized
  class ChangeBuilderImpl implements ChangeBuilder
  {
    private Suppression _suppression;
    private List<Replacement> _replacements = new ArrayList<Replacement>();

    public ChangeBuilder transform( Span span, String text )
    {
      assertNotFinished();

      // An empty span would be treated as an insertion by Replacement.isInsert. Replacements get
      // ordinals that count up from 0 in creation order.
      if ( span.isEmpty() )
        throw new IllegalArgumentException( "Span must be non-empty for replace transformation!" );

      _replacements.add( new Replacement( span, _counter++, text ) );
      return this;
    }

    public ChangeBuilder prepend( Span span, String text )
    {
      addInsert( span.getStart(), _prependInner++, text );
      return this;
    }

    public ChangeBuilder prependOuter( Span span, String text )
    {
      addInsert( span.getStart(), _prependOuter--, text );
      return this;
    }

    public ChangeBuilder append( Span span, String text )
    {
      addInsert( span.getEnd(), _appendInner--, text );
      return this;
    }

    public ChangeBuilder appendOuter( Span span, String text )
    {
      addInsert( span.getEnd(), _appendOuter++, text );
      return this;
    }

    public ChangeBuilder suppress( Suppression suppression )
    {
      if ( _suppression == null )
      {
        _suppression = suppression;
      }
      return this;
    }

    public Change finish()
    {
      Change change = new Change( _replacements, _suppression );
      _changes.add( change );

      // invalidate ourselves
      _replacements = null;
      _suppression = null;

      return change;
    }

    public TransformationBuilder builder()
    {
      return TextTransformationBuilder.this;
    }

    public String getText()
    {
      return builder().getText();
    }

    private void addInsert( int offset, int ordinal, String text )
    {
      assertNotFinished();
      _replacements.add( new Replacement( new Span( offset, offset ), ordinal, text ) );
    }

    private void assertNotFinished()
    {
      if ( _replacements == null )
        throw new IllegalStateException("finish() method of ChangeBuilder is called twice!" );
    }
  }

  private static final int _leftMedian = Integer.MIN_VALUE / 2;
  private static final int _rightMedian = Integer.MAX_VALUE / 2;

  /**
   * Each kind of insert has its own band of ordinals. Sorted ascending: inner appends count down
   * from below MIN_VALUE/2, outer appends count up from above it, outer prepends count down from
   * below MAX_VALUE/2, and inner prepends count up from above it. So at a shared offset, appended
   * text comes before prepended text. A newer inner append, say leftMedian-2 after leftMedian-1,
   * sorts first and sits nearest its span, while each new outer append lands outside the earlier
   * ones.
   */
  private int _appendInner = _leftMedian - 1;
  private int _appendOuter = _leftMedian + 1;
  private int _prependOuter = _rightMedian - 1;
  private int _prependInner = _rightMedian + 1;

  private int _counter = 0;

  public TextTransformationBuilder( String text )
  {
    if ( text == null )
      throw new NullPointerException( "'text' cannot be null" );

    _text = text;
  }

  public ChangeBuilder startChange()
  {
    return new ChangeBuilderImpl();
  }

  public String getText()
  {
    return _text;
  }

  public Transformation build()
  {
    return new Transformation( _text, _changes );
  }
}
