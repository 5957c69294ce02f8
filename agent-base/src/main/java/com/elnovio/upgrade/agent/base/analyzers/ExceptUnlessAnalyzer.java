/*
 * Rewrites Gosu if statements that carry an except clause so that the clause is gone. Unless the
 * release traits say except expressions are ignored, the except condition is first folded into the
 * if condition as a negated conjunct. Then the text from the end of the last branch to the end of
 * the if statement is deleted. Both edits go into one change, which is finished at the end of
 * transform.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.Statement;
import gw.internal.gosu.parser.statements.IfStatement;
import gw.lang.parser.IParsedElement;

public class ExceptUnlessAnalyzer extends TraversingGosuUpgradeAnalyzer {
  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement,
                                                 TransformationBuilder builder) {
    // Only if statements whose except part was parsed are rewritten; every other element is left
    // to the traversal.
    return parsedElement instanceof IfStatement
        && ((IfStatement) parsedElement).getExcept() != null;
  }

  @Override
  protected void transform(IParsedElement parsedElement,
                           TransformationBuilder builder,
                           UsesUpgrader usesUpgrader) {
    IfStatement statement = (IfStatement) parsedElement;
    ChangeBuilder change = builder.startChange();

    // When the release ignores except expressions, only the clause text is removed and the
    // condition stays as it is.
    if(!ReleaseTraits.Instance.get().isExceptExpressionIgnored()) {
      copyExceptExpressionToIfExpression(statement, change);
    }
    removeExceptStatement(change, statement);
    change.finish();
  }

  private void copyExceptExpressionToIfExpression(IfStatement statement,
                                                  ChangeBuilder change) {
    // Pieces are appended after the condition in call order. For if (a || b) ... except c.d the
    // condition first reads a || b && !c.d, and the original condition is then parenthesized into
    // (a || b) && !c.d.
    Span expressionsSpan = GosuSpans.span(statement.getExpression());
    change.appendOuter(expressionsSpan, " && ");
    change.appendOuter(expressionsSpan, "!");
    // A non-primary except expression such as x == y gets its own parentheses, giving && !(x ==
    // y); a primary one such as c.d is negated directly.
    boolean needParenthesis = !GosuSpans.isPrimaryExpression(statement.getExcept());
    if (needParenthesis) {
      change.appendOuter(expressionsSpan, "(");
    }

    Span exceptSpan = GosuSpans.span(statement.getExcept());
    // The except expression is copied verbatim from the source text rather than re-rendered.
    String exceptExpressionText = change.getText().substring(exceptSpan.getStart(),
        exceptSpan.getEnd());
    change.appendOuter(expressionsSpan, exceptExpressionText);
    if (needParenthesis) {
      change.appendOuter(expressionsSpan, ")");
    }
    GosuSpans.parenthesize(change, statement.getExpression());
  }

  private void removeExceptStatement(ChangeBuilder builder, IfStatement statement) {
    Span span = GosuSpans.span(statement);
    // The clause follows the else branch when there is one, otherwise the then branch.
    Statement lastStatement = statement.hasElseStatement()
        ? statement.getElseStatement()
        : statement.getStatement();

    // Remove everything after the last statement's closing braces up to the end of the if statement
    Span exceptSpan = skipWhitespacesAndClosingBraces(
        builder.getText(),
        GosuSpans.rightOf(GosuSpans.span(lastStatement), span));
    builder.transform(exceptSpan, "");
  }

  /**
   * Moves the start of the span past each run of whitespace, comments and a closing brace that
   * follows the last branch, so the braces closing the branches survive the deletion. The returned
   * span starts just after the last brace found, so whitespace before the except keyword is still
   * removed. It stops when only whitespace or comments remain, or when the next character is not a
   * closing brace.
   */
  private Span skipWhitespacesAndClosingBraces(String text, Span span) {
    //noinspection InfiniteLoopStatement
    for(;;) {
      Span newSpan = GosuSpans.skipWhitespacesAndComments(text, span);
      if (newSpan.getStart() == newSpan.getEnd()) {
        return span;
      } else if(text.charAt(newSpan.getStart()) == '}'){
        span = new Span(newSpan.getStart() + 1, newSpan.getEnd());
      } else {
        return span;
      }
    }
  }
}
