/*
 * Picks numeric literal nodes during the Gosu traversal and gives each one its own change that
 * appends "0" to its source span. For example, a literal written 12 would become 120.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.INumericLiteralExpression;

/**
 * An analyzer that appends a <code>0</code> to every numeric literal.
 */
public class AppendZeroNumericLiteralAnalyzer extends TraversingGosuUpgradeAnalyzer {
  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement,
      TransformationBuilder builder) {
    return parsedElement instanceof INumericLiteralExpression;
  }

  @Override
  protected void transform(IParsedElement parsedElement, TransformationBuilder builder,
      UsesUpgrader usesUpgrader) {
    // The change covers the literal's own span and is started and finished for each literal, so
    // every literal becomes a separate edit.
    Span span = GosuSpans.span(parsedElement);
    builder.startChange()
        .append(span, "0")
        .finish();
  }
}
