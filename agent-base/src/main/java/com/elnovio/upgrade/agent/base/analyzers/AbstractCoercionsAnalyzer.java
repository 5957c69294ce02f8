/*
 * Finds coercion sites in Gosu parse trees and passes each one to the subclass hook
 * transformCoercion(CoercionsUpgrader), which decides the rewrite. Sites come from type-as
 * expressions (implicit coercions and chains of explicit as casts) and from comparisons where the
 * coercion manager makes one operand comparable to the other's type. Each site gets its own change
 * on the TransformationBuilder, started before the hook runs and finished after it returns. For
 * explicit casts, the as text is also deleted when the hook reports that it rewrote the site.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionSite;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionsUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.config.CommonServices;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.exceptions.ParseIssue;
import gw.lang.parser.expressions.IConditionalExpression;
import gw.lang.parser.expressions.IEqualityExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;

public abstract class AbstractCoercionsAnalyzer extends TraversingGosuUpgradeAnalyzer {

  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    // Both node kinds are skipped when they are feature literal references.
    return (parsedElement instanceof ITypeAsExpression || parsedElement instanceof IConditionalExpression)
        && !ReleaseTraits.Instance.get().isFeatureLiteralReference(parsedElement);
  }

  @Override
  protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    if (parsedElement instanceof ITypeAsExpression) {
      ITypeAsExpression typeAsExpr = (ITypeAsExpression) parsedElement;
      transformTypeAsExpression(builder, typeAsExpr, usesUpgrader);
    } else if (parsedElement instanceof IConditionalExpression) {
      IConditionalExpression condExpression = (IConditionalExpression) parsedElement;
      transformEqualityExpression(builder, condExpression, usesUpgrader);
    }
  }

  /**
   * The return value says whether the site was rewritten. Only the explicit-cast path uses it, to
   * decide whether to delete the as keyword span.
   */
  protected abstract boolean transformCoercion(CoercionsUpgrader coercionsUpgrader);

  /**
   * Transforms the implicit coercion of one operand of a comparison to the type of the other operand.
   *
   * @param builder       the {@link TransformationBuilder}
   * @param condExpression the {@link IConditionalExpression}
   * @param usesUpgrader  the {@link UsesUpgrader}
   */
  private void transformEqualityExpression(TransformationBuilder builder, IConditionalExpression condExpression,
                                           UsesUpgrader usesUpgrader) {
    IExpression lhs = condExpression.getLHS();
    IExpression rhs = condExpression.getRHS();
    // If either operand has no resolved type, no site is built.
    if (lhs.getType() == null || rhs.getType() == null) {
      return;
    }

    try {
      // The result is the type both operands compare as. When they are not comparable, a
      // ParseIssue is thrown, caught below, and the comparison is skipped.
      IType type = CommonServices.getCoercionManager().verifyTypesComparable(lhs.getType(), rhs.getType(), true);

      CoercionSite site = null;

      // condExpression is not IEqualityExpression
      boolean typeNameRequired = !(condExpression instanceof IEqualityExpression);

      // The operand that keeps its own type is the target, and the other operand is coerced. If
      // both operands have the common type, the left-hand branch wins. If neither has it, no site
      // is made.
      if (type.equals(lhs.getType())) {
        // 'RHS as LHS Type' comparison
        site = CoercionSite.createConditionalSite(condExpression.getRHS(), condExpression.getLHS(), typeNameRequired);
      } else if (type.equals(rhs.getType())) {
        // 'LHS as RHS Type' comparison
        site = CoercionSite.createConditionalSite(condExpression.getLHS(), condExpression.getRHS(), typeNameRequired);
      }

      if (site != null) {
        transformCoercion(builder, usesUpgrader, site, null);
      }
    } catch (ParseIssue issue) {
      // ignore
    }
  }


  /**
   * Transforms the coercions of a type-as expression. For a chain of explicit <code>as</code> casts,
   * each coercing cast is transformed and its <code>as</code> part is dropped once transformed.
   *
   * @param builder       the {@link TransformationBuilder}
   * @param typeAsExpr    the {@link ITypeAsExpression}
   * @param usesUpgrader  the {@link UsesUpgrader}
   */
  private void transformTypeAsExpression(TransformationBuilder builder, ITypeAsExpression typeAsExpr, UsesUpgrader usesUpgrader) {
    // For an implicit coercion, the site spans the coerced value, LHS, inside the whole
    // expression.
    if (typeAsExpr instanceof IImplicitTypeAsExpression) {
      // only non-inferred coercions with a coercer that are not default argument expressions
      if (!GosuUtil.isInferredCoercion((IImplicitTypeAsExpression) typeAsExpr)
          && typeAsExpr.getCoercer() != null
          && !GosuUtil.isDefaultArgumentExpression(typeAsExpr.getLHS())) {
        CoercionSite site = CoercionSite.createTypeAsSite(GosuSpans.span(typeAsExpr.getLHS()), GosuSpans.span(typeAsExpr), typeAsExpr);
        transformCoercion(builder, usesUpgrader, site, null);
      }
    } else {
      // The first as span is paired with the outer expression, and each later one with the next
      // nested LHS. The walk stops once LHS is no longer a type-as expression. Every site starts
      // at the outer expression's offset. With a start of 10 and an as span of [12,20), the site
      // span is [10,12), the cast value, and exprSpan is [10,20).
      int start = typeAsExpr.getLocation().getOffset();
      boolean first = true;
      for (Span asSpan : GosuSpans.asSpans(typeAsExpr)) {
        if (first) {
          first = false;
        } else if (typeAsExpr.getLHS() instanceof ITypeAsExpression) {
          typeAsExpr = (ITypeAsExpression) typeAsExpr.getLHS();
        } else {
          return;
        }

        // Casts without a coercer produce no site, but the walk goes on to the nested casts.
        if (typeAsExpr.getCoercer() != null) {
          Span span = new Span(start, asSpan.getStart());
          Span exprSpan = new Span(start, asSpan.getEnd());
          CoercionSite site = CoercionSite.createTypeAsSite(span, exprSpan, typeAsExpr);
          transformCoercion(builder, usesUpgrader, site, asSpan);
        }
      }
    }
  }

  /**
   * Each site gets its own change, so one site's rewrite stays separate from the others.
   */
  private void transformCoercion(TransformationBuilder builder, UsesUpgrader usesUpgrader, CoercionSite site, Span asSpan) {
    ChangeBuilder changeBuilder = builder.startChange();

    CoercionsUpgrader upgrader = new CoercionsUpgrader(site, usesUpgrader, changeBuilder);
    boolean transformed = transformCoercion(upgrader);

    // The as span is deleted only if the hook rewrote the site and the span still fits the
    // builder's current text.
    if (transformed && asSpan != null && asSpan.isValidFor(builder.getText())) {
      changeBuilder.transform(asSpan, "");
    }

    // The change is always finished, even when the hook made no edit.
    changeBuilder.finish();
  }


}
