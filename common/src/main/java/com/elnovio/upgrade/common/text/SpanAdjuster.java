package com.elnovio.upgrade.common.text;

/**
 * Passed to Transformations.reduce, which adjusts spans before its suppression and conflict steps.
 */
public interface SpanAdjuster
{
  /**
   * Adjust the given span to the layout of the adjusted text.
   */
  Span adjustSpan( Span span );

  String getText();
}
