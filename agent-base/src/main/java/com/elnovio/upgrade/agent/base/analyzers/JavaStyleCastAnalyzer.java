/*
 * Rewrites Java-style casts such as "(Date) 1" into the Gosu form "1 as Date".
 * isTransformationConditionMet selects implicit type-as expressions. transform looks at the
 * expression's parse-tree children after the first one for a parenthesized type literal. For each
 * one found, it records one change: it removes the parentheses together with the whitespace that
 * follows them, and it appends " as " plus the type text as written at the end of the whole
 * expression.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IParenthesizedExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;

import java.util.List;

/**
 * Transform Java-style cast expressions in form of: (Type) expression into idiomatic Gosu: expression as Type<br>
 * Example:<br>
 * newAccount.getContact(typeof BusinessPerson) + (Date) 1 -> <br>
 * newAccount.getContact(typeof BusinessPerson) + 1 as Date
 */
public class JavaStyleCastAnalyzer extends TraversingGosuUpgradeAnalyzer {

   @Override
   protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
      return parsedElement instanceof IImplicitTypeAsExpression;
   }

   @Override
   protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
      IImplicitTypeAsExpression implicitTypeAsExpression = (IImplicitTypeAsExpression) parsedElement;
      List<IParseTree> implicitCastChildren = implicitTypeAsExpression.getLocation().getChildren();
      // Starts at index 1, so the first child is never checked for a parenthesized type.
      for (int i = 1; i < implicitCastChildren.size(); i++) {
         IParseTree parseTree = implicitCastChildren.get(i);
         if (parseTree.getParsedElement() instanceof IParenthesizedExpression) {
            IParenthesizedExpression parenthesizedExpression = (IParenthesizedExpression) parseTree.getParsedElement();
            if (parenthesizedExpression.getExpression() instanceof ITypeLiteralExpression) {
               Span parensSpan = GosuSpans.span(parenthesizedExpression.getExpression());
               // The type name is copied from the source text, so it keeps the spelling and
               // qualification the author used.
               String typeName = parensSpan.substringOf(builder.getText());
               //Include whitespace after ")"
               Span parenSpan = GosuSpans.span(parenthesizedExpression);
               parenSpan = GosuSpans.extendWithWhitespacesOnRight(builder.getText(), parenSpan);
               // The removal and the appended " as Type" form a single change, so both are
               // recorded together.
               String castReplacement = getCastReplacement(builder, parenSpan);  
               builder.startChange()
                  .transform(parenSpan, castReplacement)
                  .append(GosuSpans.span(parsedElement), " as " + typeName)
                  .finish();
            }
         }
      }
   }
   /**
    * Returns the text that replaces the removed "(Type) " run. It is a single space when the
    * character just before the run is an identifier character, so "return(Date) x" becomes "return
    * x" and not "returnx". Otherwise it is empty, which also covers a run at offset 0.
    */
   private String getCastReplacement(TransformationBuilder builder, Span span) {
      return span.getStart() > 0 && Character.isJavaIdentifierPart(builder.getText().charAt(span.getStart() - 1)) ? " " : "";
   }
}
