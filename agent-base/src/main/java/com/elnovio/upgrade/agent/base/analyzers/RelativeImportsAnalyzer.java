/*
 * Replaces type literals written with a partial package qualifier by the type's full name. A
 * literal qualifies when all of these hold: its package expression is not itself a type literal;
 * the qualifier's source text, with whitespace removed, is non-empty; that text differs from the
 * resolved type's namespace; and the type resolved without error. For example, a literal written
 * as foo.Bar that resolves to com.x.foo.Bar is rewritten to com.x.foo.Bar.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.reflect.IErrorType;

public class RelativeImportsAnalyzer extends TraversingGosuUpgradeAnalyzer {

    @Override
    protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
        return parsedElement instanceof ITypeLiteralExpression && isRelativelyQualifiedElement((ITypeLiteralExpression) parsedElement, builder);
    }


    @Override
    protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
      String typeName = ((ITypeLiteralExpression) parsedElement).getType().getType().getName();
      builder.startChange().transform(GosuSpans.span(parsedElement), typeName).finish();
    }

    private boolean isRelativelyQualifiedElement(ITypeLiteralExpression literal, TransformationBuilder builder) {
        if(literal.getPackageExpression() != null && !(literal.getPackageExpression() instanceof ITypeLiteralExpression)){
        Span  packageSpan = GosuSpans.span(literal.getPackageExpression());
            // Skip when the package span does not fit the text.
            if (!packageSpan.isValidFor(builder.getText())) return false;

        // Whitespace is stripped so that a qualifier spread over spaces or lines compares as one
        // string. The text Libraries is then lowered to libraries before the comparison.
        String packageExpression = packageSpan.substringOf(builder.getText()).replaceAll("\\s", "");
            if("Libraries".equals(packageExpression)){
              packageExpression = "libraries";
            }
        // An unresolved type shows up as an error type, and such literals are left unchanged.
        boolean isWildCard = literal.getType().getType() instanceof IErrorType;
        boolean isNotFullName = (packageExpression.length() > 0) && (literal.getType().getType().getNamespace().equals(packageExpression) == false);
        return (isNotFullName && (isWildCard == false));
      }
      return false;

    }
}
