/*
 * Supplies the source locations of names and keywords that a base keyword case-sensitivity
 * analyzer needs for Gosu parse trees. The base class calls these hooks and edits text through a
 * TransformationBuilder. The span hooks narrow a statement's span down to the last occurrence of
 * the relevant name or keyword. The upgrade hooks rewrite keywords that sit in the gaps between
 * child elements, such as the text between a try block and each catch.
 */
package com.elnovio.upgrade.agent.carbon.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.BaseKeywordsCaseSensitivityAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.KeywordsAnalyzerUtil;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.statements.ForEachStatement;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IVarStatement;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.parser.statements.IForEachStatement;
import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.parser.statements.ITryCatchFinallyStatement;

public class KeywordsCaseSensitivityAnalyzer extends BaseKeywordsCaseSensitivityAnalyzer {
  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    return true; // nothing special to detect in Carbon
  }

  @Override
  protected Span getFunctionNameSpan(IFunctionStatement statement, String text) {
    Span span = GosuUtil.getDeclarationSpan(statement);
    String functionName = functionName(statement);

    // A constructor's declaration text may not contain its function name, so the last
    // case-insensitive "construct" in the span is used instead. Every other function uses the last
    // exact match of its name.
    if (statement.getDynamicFunctionSymbol().isConstructor()
        && span.substringOf(text).lastIndexOf(functionName) == -1) {
      return GosuSpans.lastEntryInsensitive(text, span, "construct");
    } else {
      return GosuSpans.lastEntry(text, span, functionName);
    }
  }

  @Override
  protected Span getPropertyNameSpan(IVarStatement statement, String text) {
    return GosuSpans.lastEntry(text, GosuSpans.span(statement), statement.getPropertyName().toString());
  }

  @Override
  protected Span getIdentifierSpan(IForEachStatement statement, String text) {
    // The identifier is located in three narrowing steps. Take the text before the in-expression,
    // find the last "in" there ignoring case, then take the last identifier match before that
    // keyword. For "for (item in items)" this picks the "item" left of "in" and not the one in
    // "items".
    Span beforeInExpression = GosuSpans.leftOf(GosuSpans.span(statement.getInExpression()), GosuSpans.span(statement));
    Span inKeyword = GosuSpans.lastEntryInsensitive(text, beforeInExpression, "in");
    Span beforeInKeyword = GosuSpans.leftOf(inKeyword, beforeInExpression);

    return GosuSpans.lastEntry(text, beforeInKeyword, statement.getIdentifier().getName());
  }

  @Override
  protected int getImplicitInterfacesCount(IClassStatement statement) {
    // Enums report no implicit interfaces and every other class reports one.
    return statement.getGosuClass().isEnum() ? 0 : 1;
  }

  @Override
  protected void upgradeForStatementIndexIterator(TransformationBuilder builder, ForEachStatement statement) {
    // Only loops with an index identifier are touched; the "index" keyword is rewritten in the
    // text between the in-expression and the loop body.
    if (statement.getIndexIdentifier() != null) {
      Span span = GosuSpans.between(statement.getInExpression(), statement.getStatement());
      KeywordsAnalyzerUtil.replaceKeywords(builder, span, "index");
    }
  }

  @Override
  protected IParsedElement upgradeCatchStatements(TransformationBuilder builder, ITryCatchFinallyStatement statement) {
    // Returns the try statement when there are no catch statements, otherwise the last catch
    // statement.
    IParsedElement prevElement = statement.getTryStatement();
    if (statement.getCatchStatements() != null) {
      for (IParsedElement catchStatement : statement.getCatchStatements()) {
        // Each gap starts one character past the previous element's extent and ends at the next
        // catch's offset. The first gap follows the try block and later gaps follow the previous
        // catch.
        int begin = prevElement.getLocation().getExtent() + 1;
        int end = catchStatement.getLocation().getOffset();
        KeywordsAnalyzerUtil.replaceKeywords(builder, new Span(begin, end), "catch");
        prevElement = catchStatement;
      }
    }
    return prevElement;
  }
}
