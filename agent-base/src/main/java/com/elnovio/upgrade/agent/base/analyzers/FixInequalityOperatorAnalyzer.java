/*
 * Replaces the legacy <> inequality operator with != in equality and conditional expressions. Each
 * operator span of the element is read from the source text, and the two characters of the first
 * <> inside it are rewritten; for example a span starting at offset 40 with text " <> " gives pos
 * 1 and rewrites offsets 41 to 43.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IConditionalExpression;
import gw.lang.parser.expressions.IEqualityExpression;

public class FixInequalityOperatorAnalyzer extends TraversingGosuUpgradeAnalyzer {
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    return parsedElement instanceof IEqualityExpression || parsedElement instanceof IConditionalExpression;
  }

  protected void transform(IParsedElement parsedElement,
                           TransformationBuilder builder,
                           UsesUpgrader usesUpgrader) {

    for (Span operator : GosuSpans.operators(parsedElement)) {
      String operatorText = operator.substringOf(builder.getText());
      int pos = operatorText.indexOf("<>");
      if (pos != -1) {
        builder.startChange()
          .transform(new Span(operator.getStart() + pos, operator.getStart() + pos + 2), "!=")
          .finish();
      }
    }
  }
}
