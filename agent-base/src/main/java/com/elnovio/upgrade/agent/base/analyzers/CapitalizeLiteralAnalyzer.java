/*
 * Uppercases the text between the delimiters of every string literal reached by the inherited
 * traversal: isTransformationConditionMet picks out literals and transform rewrites their
 * contents.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IStringLiteralExpression;

public class CapitalizeLiteralAnalyzer extends TraversingGosuUpgradeAnalyzer {
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    return parsedElement instanceof IStringLiteralExpression;
  }

  protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    Span span = GosuSpans.span(parsedElement);
    // Drops the first and last character of the literal's span, the quote marks, so the literal
    // "ab" has only ab replaced, with AB. An empty literal leaves an empty span and is skipped.
    Span valueSpan = new Span(span.getStart() + 1, span.getEnd() - 1);
    if (!valueSpan.isEmpty()) {
      builder.startChange()
          .transform(valueSpan, valueSpan.substringOf(builder.getText()).toUpperCase())
          .finish();
    }
  }
}
