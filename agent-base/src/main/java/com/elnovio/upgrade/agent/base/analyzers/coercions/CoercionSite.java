/*
 * Immutable description of one place where a value is coerced. It holds the source expression and
 * its span, the span of the whole coercing expression, the target type, the resolved coercer and
 * two flags. Instances come either from an as-expression, explicit or implicit, or from a
 * conditional comparison. A conditional site stores no enclosing expression and uses the source's
 * own span for both spans. Upgraders read these fields to decide how to spell the conversion out.
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;

import gw.config.CommonServices;
import gw.lang.parser.ICoercer;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;

public final class CoercionSite {
  private final IExpression _fromExpression;
  private final Span _fromSpan;
  private final Span _expressionSpan;
  private final ICoercer _coercer;
  private final IType _toType;
  private final IExpression _expression;
  private final boolean _implicit;
  private final boolean _typeNameRequired;

  public CoercionSite(Span fromSpan, Span expressionSpan, IExpression fromExpression, IType toType, ICoercer coercer, IExpression expression, boolean implicit, boolean typeNameRequired) {
    _fromExpression = fromExpression;
    _fromSpan = fromSpan;
    _expressionSpan = expressionSpan;
    _coercer = coercer;
    _toType = toType;
    _expression = expression;
    _implicit = implicit;
    _typeNameRequired = typeNameRequired;
  }

  public static CoercionSite createTypeAsSite(Span fromSpan, Span exprSpan, ITypeAsExpression expression) {
    boolean implicit = expression instanceof IImplicitTypeAsExpression;
    // An explicit as-expression needs the target type written out and an implicit one does not, so
    // the flag is the negation of implicit.
    return new CoercionSite(fromSpan, exprSpan, expression.getLHS(), expression.getReturnType(), expression.getCoercer(), expression, implicit, !implicit);
  }

  public static CoercionSite createConditionalSite(IExpression fromExpression, IExpression toExpression, boolean typeNameRequired) {
    // The coercer is resolved from the source type to the target expression's type, and the site
    // always counts as implicit.
    final ICoercer coercer = CommonServices.getCoercionManager().resolveCoercerStatically(toExpression.getType(), fromExpression.getType());
    return new CoercionSite(GosuSpans.span(fromExpression), GosuSpans.span(fromExpression), fromExpression, toExpression.getType(), coercer, null, true, typeNameRequired);
  }

  public IExpression getFromExpression() {
    return _fromExpression;
  }

  public Span getFromSpan() {
    return _fromSpan;
  }

  public Span getExpressionSpan() {
    return _expressionSpan;
  }

  public IExpression getExpression() {
    return _expression;
  }

  public IType getFromType() {
    return _fromExpression.getType();
  }

  public IType getToType() {
    return _toType;
  }

  public ICoercer getCoercer() {
    return _coercer;
  }

  public boolean isImplicitCoercion() {
    return _implicit;
  }

  /**
   * True only for sites built by createConditionalSite, the one path that stores a null
   * expression.
   */
  public boolean isEqualityCheck() {
    return _expression == null;
  }

  public boolean isTypeNameRequired() {
    return _typeNameRequired;
  }
}
