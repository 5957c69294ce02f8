/*
 * Rewrites Gosu keywords to their lowercase spelling by giving the base analyzer the spans of
 * names and keywords in parsed elements. transform handles the typeloader and eval keywords
 * itself, then passes every element to the base class. The span getters build each span from a
 * parser offset plus the name's length. For-each index and iterator clauses and catch keywords are
 * found by text search between neighbouring parsed elements.
 */
package com.elnovio.upgrade.agent.diamond.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.BaseKeywordsCaseSensitivityAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.KeywordsAnalyzerUtil;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.statements.ForEachStatement;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IVarStatement;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.parser.statements.IConstructorStatement;
import gw.lang.parser.statements.IEvalStatement;
import gw.lang.parser.statements.IForEachStatement;
import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.parser.statements.ITryCatchFinallyStatement;
import gw.lang.parser.statements.ITypeLoaderStatement;

public class KeywordsCaseSensitivityAnalyzer
    extends BaseKeywordsCaseSensitivityAnalyzer {

  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    // Every element is eligible for transformation.
    return true;
  }

  @Override
  protected void transform(IParsedElement element, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    // Type-loader and eval keywords are replaced first, and the base transform still runs for
    // these elements too.
    if (element instanceof ITypeLoaderStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "typeloader");

    } else if (element instanceof IEvalStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "eval");
    }

    super.transform(element, builder, usesUpgrader);
  }

  @Override
  protected Span getFunctionNameSpan(IFunctionStatement statement, String text) {
    int start = statement.getNameOffset(null);
    // When a constructor is written with the construct keyword, the span covers that keyword
    // instead of a function name.
    String functionName = statement instanceof IConstructorStatement && ((IConstructorStatement)statement).hasConstructKeyword() ?
                                "construct" : functionName(statement);
    // Example: offset 40 with name "foo" gives span 40 to 43.
    return new Span(start, start + functionName.length());
  }

  @Override
  protected Span getPropertyNameSpan(IVarStatement statement, String text) {
    int start = statement.getPropertyNameOffset();
    return new Span(start, start + statement.getPropertyName().length());
  }

  @Override
  protected Span getIdentifierSpan(IForEachStatement statement, String text) {
    // The case-insensitive name is passed to getNameOffset to locate the loop variable.
    CaseInsensitiveCharSequence id = statement.getIdentifier().getCaseInsensitiveName();
    int start = statement.getNameOffset(id);
    return new Span(start, start+id.length());
  }

  @Override
  protected int getImplicitInterfacesCount(IClassStatement statement) {
    // Enum classes count two implicit interfaces and all other classes count one.
    return statement.getGosuClass().isEnum() ? 2 : 1;
  }

  @Override
  protected void upgradeForStatementIndexIterator(TransformationBuilder builder, ForEachStatement statement) {
    // The search region is the text between the in-expression and the loop body, where the index
    // and iterator clauses appear.
    Span span = GosuSpans.between(statement.getInExpression(), statement.getStatement());
    String text = builder.getText();

    // When both clauses exist, the first keyword is found case-insensitively, and the other
    // keyword is searched for only to the right of the first clause's identifier. For example, an
    // index variable named "iterator" would otherwise be taken for the iterator keyword.
    if (statement.getIndexIdentifier() != null && statement.getIteratorIdentifier() != null) {
      Span indexSpan = GosuSpans.firstEntryInsensitive(text, span, "index");
      Span iteratorSpan = GosuSpans.firstEntryInsensitive(text, span, "iterator");

      if (indexSpan.getStart() < iteratorSpan.getStart()) {
        String name = statement.getIndexIdentifier().getName();
        Span indexId = GosuSpans.firstEntry(text, GosuSpans.rightOf(indexSpan, span), name);
        iteratorSpan = GosuSpans.firstEntryInsensitive(text, GosuSpans.rightOf(indexId, span), "iterator");
      } else {
        String name = statement.getIteratorIdentifier().getName();
        Span iteratorId = GosuSpans.firstEntry(text, GosuSpans.rightOf(iteratorSpan, span), name);
        indexSpan = GosuSpans.firstEntryInsensitive(text, GosuSpans.rightOf(iteratorId, span), "index");
      }

      // Each located keyword is replaced with its lowercase spelling as a separate change.
      builder.startChange().transform(indexSpan, "index").finish();
      builder.startChange().transform(iteratorSpan, "iterator").finish();
    } else if (statement.getIndexIdentifier() != null) {
      // With only one clause there is no ambiguity, so keyword replacement runs over the whole
      // region.
      KeywordsAnalyzerUtil.replaceKeywords(builder, span, "index");
    } else if (statement.getIteratorIdentifier() != null) {
      KeywordsAnalyzerUtil.replaceKeywords(builder, span, "iterator");
    }
  }

  @Override
  protected IParsedElement upgradeCatchStatements(TransformationBuilder builder, ITryCatchFinallyStatement statement) {
    // each catch keyword is searched for after the preceding element
    IParsedElement left = statement;
    // With no catch statements the loop is skipped and the try statement itself is returned.
    if (statement.getCatchStatements() != null) {
      for (IParsedElement catchStatement : statement.getCatchStatements()) {
        KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, left, catchStatement, "catch");
        left = catchStatement;
      }
    }
    // Returns the last catch statement, or the try statement when there is none.
    return left;
  }
}
