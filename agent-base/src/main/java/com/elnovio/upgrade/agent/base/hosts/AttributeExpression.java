/*
 * Pairs a page-config anonymous method with the parsed Gosu element of its expression, computed
 * once during construction.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.web.config.AnonymousMethod;

import gw.lang.parser.IParsedElement;

/**
 * Represents attribute expression that contain Gosu
 */
public abstract class AttributeExpression
{
  public final IParsedElement _parsedElement;
  public final AnonymousMethod _method;

  public AttributeExpression(final AnonymousMethod method)
  {
    _method = method;
    // Runs inside this constructor, before any subclass constructor body, so getParsedElement can
    // rely on _method but not on subclass fields.
    _parsedElement = getParsedElement();
  }

  protected abstract IParsedElement getParsedElement();
}
