/*
 * Applies source edits for one coercion site through a shared ChangeBuilder, each anchored on the
 * site's source span. Decoercers call these primitives to spell a coercion out as a constructor, a
 * static helper call, a null-safe member call, a cast or replacement text. The uses upgrader
 * renders each type name. Several primitives insert text before the source and then parenthesize
 * it, so x becomes, for example, Coercions.makeIntFrom(x).
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;

import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.ICollectionInitializerExpression;
import gw.lang.parser.expressions.IInferredNewExpression;
import gw.lang.parser.expressions.IParenthesizedExpression;
import gw.lang.parser.expressions.ITypeAsExpression;

public class CoercionsUpgrader {
  private static final String VALUE_SUFFIX = "Value";

  private final CoercionSite _site;
  private final UsesUpgrader _usesUpgrader;
  private final ChangeBuilder _builder;

  public CoercionsUpgrader(CoercionSite site, UsesUpgrader usesUpgrader, ChangeBuilder builder) {
    _site = site;
    _usesUpgrader = usesUpgrader;
    _builder = builder;
  }

  /**
   * Adds parentheses unless the source already is a parenthesized expression, so a helper or
   * constructor prefix always reads as a call.
   */
  void forceParens() {
    if (!(_site.getFromExpression() instanceof IParenthesizedExpression)) {
      _builder.prepend(_site.getFromSpan(), "(");
      _builder.append(_site.getFromSpan(), ")");
    }
  }

  public void parens() {
    GosuSpans.parenthesize(_builder, _site.getFromExpression(), _site.getFromSpan());
  }

  public void replaceWithText(String text) {
    _builder.transform(_site.getFromSpan(), text);
  }

  public void construct() {
    _builder.prepend(_site.getFromSpan(), "new " + _usesUpgrader.renderType(_site.getToType().getName()));
    forceParens();
  }

  /**
   * Requires a site built from an as-expression, because conditional sites store no expression.
   * For an inferred new with a collection initializer, the array type is written in front of the
   * initializer. Any other value is converted with a null-safe toTypedArray() call.
   */
  public void constructArray() {
    IExpression lhs = ((ITypeAsExpression)_site.getExpression()).getLHS();
    if (lhs instanceof IInferredNewExpression) {
      ICollectionInitializerExpression initializer = (ICollectionInitializerExpression)((IInferredNewExpression)lhs).getInitializer();
      Span initializerSpan = ReleaseTraits.Instance.get().getCollectionInitializerSpan(initializer);
      _builder.prepend(initializerSpan, "new " + _usesUpgrader.renderType(_site.getToType().getName()));
    } else {
      memberCall("toTypedArray()");
    }
  }

  public void memberCall(String memberCall) {
    parens();
    _builder.appendOuter(_site.getFromSpan(), "?." + memberCall);
  }

  public void coercerCall(String member) {
    staticMethodCall("gw.api.upgrade.Coercions", member);
  }

  public void wrap(String prefix, String suffix) {
    _builder.prepend(_site.getFromSpan(), prefix);
    _builder.append(_site.getFromSpan(), suffix);
  }

  public void pcCoercerCall(String member, String genericType) {
    String toTypeName = _site.getToType().getName();
    if (toTypeName.endsWith(VALUE_SUFFIX) && genericType != null) {
      // For a target named FooValue with generic type CovTermOpt, the type argument becomes
      // CovTermOpt<Foo>. The generic type text is used as given and is not passed through the uses
      // upgrader.
      String typeParameter = toTypeName.substring(0, toTypeName.length() - VALUE_SUFFIX.length());
      toTypeName = genericType + "<" + typeParameter + ">";
    } else {
      toTypeName = _usesUpgrader.renderType(toTypeName);
    }
    staticMethodCall("gw.api.upgrade.PCCoercions", member + '<' + toTypeName + '>');
  }

  protected void staticMethodCall(String typeName, String method) {
    String typeRef = _usesUpgrader.renderType(typeName);
    _builder.prepend(_site.getFromSpan(), typeRef + "." + method);
    forceParens();
  }

  public void cast() {
    cast(_site.getToType().getName());
  }

  public void cast(String toType) {
    _builder.append(_site.getFromSpan(), " as " + _usesUpgrader.renderType(toType));
    parens();
  }

  //// Derived classes can redefine ////

  public ChangeBuilder builder() {
    return _builder;
  }

  public CoercionSite site() {
    return _site;
  }

  public UsesUpgrader usesUpgrader() {
    return _usesUpgrader;
  }
}
