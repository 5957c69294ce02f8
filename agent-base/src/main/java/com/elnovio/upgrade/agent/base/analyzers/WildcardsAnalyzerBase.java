package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.ITypeLiteralExpression;

import java.util.List;

/**
 * Replaces parameterized type literals containing wildcards (?) with the name of their resolved type.
 */
public abstract class WildcardsAnalyzerBase extends TraversingGosuUpgradeAnalyzer {


  @Override
  protected boolean isTransformationConditionMet(final IParsedElement parsedElement, final TransformationBuilder builder) {
    return parsedElement instanceof ITypeLiteralExpression && isWildcardType((ITypeLiteralExpression) parsedElement, builder);
  }

  @Override
  protected void transform(final IParsedElement parsedElement, final TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    ITypeLiteralExpression expression = (ITypeLiteralExpression) parsedElement;

      // The whole literal, wildcard arguments included, is replaced by the resolved type's name.
      builder.startChange()
          .transform(GosuSpans.span(parsedElement), expression.getType().getType().getName())
          .finish();
  }

  private boolean isWildcardType(final ITypeLiteralExpression expression, TransformationBuilder builder) {
    // Only parameterized types are checked, and that cheaper test runs before the text scan.
    return expression.getType().getType().isParameterizedType() && containsQuestionMark(builder, expression);
  }


  /**
   * Only a '?' outside every child literal qualifies; a '?' inside a nested literal is left for
   * that child's own visit. Offsets found in the substring are shifted by the span start to make
   * them absolute.
   */
  private boolean containsQuestionMark(TransformationBuilder builder, ITypeLiteralExpression expression) {
    Span span = GosuSpans.span(expression);
    String text = span.substringOf(builder.getText());
    int pos = text.indexOf('?');
    while (pos != -1) {
      if (!inInnerExpression(expression.getLocation().getChildren(), span.getStart() + pos)) {
        return true;
      }
      pos = text.indexOf('?', pos + 1);
    }
    return false;
  }

  /**
   * Checks whether <code>pos</code> lies within any of the <code>children</code>' spans.
   *
   * @param children  the children expressions to check.
   * @param pos      the position
   * @return True if the position is within any of the <code>children</code> expressions' span.
   */
  protected abstract boolean inInnerExpression(final List<IParseTree> children, int pos);

}
