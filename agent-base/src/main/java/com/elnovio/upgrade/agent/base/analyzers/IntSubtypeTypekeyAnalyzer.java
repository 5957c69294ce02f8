/*
 * Rewrites typekey type literals that are written with an "intsubtype" suffix.
 * isTransformationConditionMet accepts a literal only when its resolved type is in the "typekey"
 * namespace and the written text, reduced to its relative name, equals the resolved relative name
 * plus "intsubtype", ignoring case. transform then replaces the whole literal with the resolved
 * type's full name, as rendered by the UsesUpgrader.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.ITypeLiteralExpression;

/**
 * Replace some type references.
 *
 */
public class IntSubtypeTypekeyAnalyzer extends TraversingGosuUpgradeAnalyzer {

   public static final String INTSUBTYPE = "intsubtype";

   @Override
   protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
      if (parsedElement instanceof ITypeLiteralExpression) {
         ITypeLiteralExpression typeExpr = (ITypeLiteralExpression) parsedElement;
         // The resolved type and the written text can differ, so both are read; the check runs
         // against the source text held by the builder.
         if ("typekey".equals(typeExpr.getType().getType().getNamespace())) {
            String realType = GosuSpans.span(typeExpr).substringOf(builder.getText());
            String type = typeExpr.getType().getType().getRelativeName();
            // Example: resolved relative name "Foo" and written text "typekey.FooIntSubtype" give
            // "FooIntSubtype", which equals "Foointsubtype" ignoring case, so the literal
            // qualifies.
            if ((type + INTSUBTYPE).equalsIgnoreCase(GosuParseUtil.parseRelativeTypeName(realType))) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
      ITypeLiteralExpression typeExpr = (ITypeLiteralExpression) parsedElement;
      // Assumes isTransformationConditionMet returned true for this element, so the cast cannot
      // fail.
      String replacement = usesUpgrader.renderType(typeExpr.getType().getType().getName());
      builder.startChange().transform(GosuSpans.span(typeExpr), replacement).finish();
   }

}
