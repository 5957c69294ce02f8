package com.elnovio.upgrade.common.text;

/**
 * Collects the replacements of one change. Each editing method returns this builder so calls can
 * be chained.
 */
public interface ChangeBuilder
{
  /**
   * Replace the text covered by the given span with the given text.
   */
  ChangeBuilder transform( Span span, String text );

  /**
   * Insert the given text at the 'start' offset of the given span,
   * after any previous prepend to that location.
   */
  ChangeBuilder prepend( Span span, String text );

  /**
   * Insert the given text at the 'start' offset of the given span,
   * before any previous outer prepend to that location.
   */
  ChangeBuilder prependOuter( Span span, String text );

  /**
   * Insert the given text at the 'end' offset of the given span,
   * before any previous append to that location.
   */
  ChangeBuilder append( Span span, String text );

  /**
   * Insert the given text at the 'end' offset of the given span,
   * after any previous outer append to that location.
   */
  ChangeBuilder appendOuter( Span span, String text );

  /**
   * Mark this change as "suppressed". Only the first suppression given is kept.
   *
   * @param suppression The suppression object.
   */
  ChangeBuilder suppress( Suppression suppression );

  /**
   * Completes this change and adds it to the builder; this change builder
   * cannot be used afterwards.
   */
  Change finish();

  /**
   * The builder this change is added to on finish().
   */
  TransformationBuilder builder();

  /**
   * The text the spans refer to, as held by the owning builder.
   */
  String getText();
}
