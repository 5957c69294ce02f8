/*
 * Rewrites entity object literals that take exactly one argument into a lookup through
 * gw.api.database.Queries. The text before the argument becomes Queries.findByIdOrPublicId<T>(,
 * where T is the literal's entity type, so entity.Claim(id) becomes
 * Queries.findByIdOrPublicId<Claim>(id) when renderType yields short names.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.Expression;
import gw.internal.gosu.parser.expressions.ObjectLiteralExpression;
import gw.lang.parser.IParsedElement;

/**
 * Fixes/updates calls to entity loaders.
 */
public class EntityLoadersAnalyzer extends TraversingGosuUpgradeAnalyzer {

  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    if (!(parsedElement instanceof ObjectLiteralExpression)) {
      return false;
    }
    ObjectLiteralExpression expression = (ObjectLiteralExpression) parsedElement;
    // Only types named with the "entity." prefix that have exactly one argument qualify; every
    // other object literal is left untouched.
    return expression.getType().getName().startsWith("entity.") && expression.getArgs().length == 1;
  }

  @Override
  protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    ObjectLiteralExpression expression = (ObjectLiteralExpression) parsedElement;
    Expression argument = expression.getArgs()[0];

    Span span = GosuSpans.span(expression);
    Span argumentSpan = GosuSpans.span(argument);
    String queries = usesUpgrader.renderType("gw.api.database.Queries");
    String entityType = usesUpgrader.renderType(expression.getType().getName());

    // Only the text from the start of the expression up to the argument is replaced, so the
    // argument and the closing parenthesis stay in place.
    builder.startChange()
        .transform(GosuSpans.leftOf(argumentSpan, span), queries + ".findByIdOrPublicId<" + entityType + ">(")
        .finish();
  }
}
