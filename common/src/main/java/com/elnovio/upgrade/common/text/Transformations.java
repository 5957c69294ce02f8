/*
 * Applies a Transformation to its text through a fixed pipeline of TransformationsInternal steps.
 * It also offers a builder wrapper that suppresses every change it starts.
 */
package com.elnovio.upgrade.common.text;

public final class Transformations
{
  public static String reduce( Transformation transformation )
  {
    return reduce( transformation, null, null );
  }

  public static String reduce( Transformation transformation, SpanAdjuster adjuster, UpgradeHints callback )
  {
    // The order matters. Spans are adjusted first, so the bounds and conflict checks see adjusted
    // positions. Suppressed changes are discarded, with the callback passed along, only after
    // every suppression has been assigned.
    transformation = TransformationsInternal.adjustSpans( transformation, adjuster );
    transformation = TransformationsInternal.suppressIfOutsideText( transformation );
    transformation = TransformationsInternal.suppressConflicting( transformation );
    transformation = TransformationsInternal.discardSuppressed( transformation, callback );

    return TransformationsInternal.reduceInternal( transformation );
  }

  public static TransformationBuilder suppressingBuilder( TransformationBuilder builder, Suppression suppression )
  {
    return new SuppressingBuilder( builder, suppression );
  }

  private static final class SuppressingBuilder implements TransformationBuilder
  {
    private final TransformationBuilder _builder;
    private final Suppression _suppression;

    public SuppressingBuilder( TransformationBuilder builder, Suppression suppression )
    {
      _builder = builder;
      _suppression = suppression;
    }

    public ChangeBuilder startChange()
    {
      // The suppression is attached before the caller gets the change builder. A ChangeBuilder
      // keeps only its first suppression, so later suppress calls do not replace this one.
      return _builder.startChange().suppress( _suppression );
    }

    public String getText()
    {
      return _builder.getText();
    }

    public Transformation build()
    {
      return _builder.build();
    }
  }

  private Transformations()
  {
  }
}
