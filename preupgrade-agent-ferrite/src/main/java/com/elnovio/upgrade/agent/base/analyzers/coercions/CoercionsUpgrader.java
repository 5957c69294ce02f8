/*
 * Rewrites the source text of one coercion site by recording edits on a ChangeBuilder. It can add
 * prefixes such as a constructor or a static helper call, suffixes such as an "as" cast or a
 * null-safe member call, and parentheses around the source span. Type names go through the
 * UsesUpgrader's renderType before they are inserted. The public methods add edits and return
 * nothing. The builder, site and uses upgrader are exposed so callers can add further edits to the
 * same builder.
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
   * Parenthesizes the source span unless the source expression is already parenthesized, so a
   * prefix such as "new T" or "Type.method" reads the whole expression as its argument: "x"
   * becomes "new T(x)" and "(x)" stays as "new T(x)".
   */
  void forceParens() {
    if(!(_site.getFromExpression() instanceof IParenthesizedExpression)) {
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

  /**
   * The prefix goes in first and the parentheses after it, so "x" ends up as "new T(x)", with T as
   * rendered by the uses upgrader.
   */
  public void construct() {
    _builder.prepend(_site.getFromSpan(), "new " + _usesUpgrader.renderType(_site.getToType().getName()));
    forceParens();
  }

  /**
   * Casts the site expression to an "as" expression and the inferred-new initializer to a
   * collection initializer, so both must hold for this branch. When they do, "{a, b}" becomes "new
   * T{a, b}" at the release-specific initializer span. Any other left side falls back to a
   * null-safe toTypedArray() member call.
   */
  public void constructArray() {
    ITypeAsExpression typeAsExpression = (ITypeAsExpression) _site.getExpression();
    final IExpression lhs = typeAsExpression.getLHS();
    if(lhs instanceof IInferredNewExpression) {
      IInferredNewExpression inferredNewExpression = (IInferredNewExpression) lhs;
      ICollectionInitializerExpression initializer = (ICollectionInitializerExpression) inferredNewExpression.getInitializer();
      Span initializerSpan = ReleaseTraits.Instance.get()
                                                   .getCollectionInitializerSpan(initializer);
      _builder.prepend(initializerSpan, "new " + _usesUpgrader.renderType(_site.getToType().getName()));
    } else {
      memberCall("toTypedArray()");
    }
  }

  /**
   * GosuSpans decides whether the cast needs parentheses, and then "?." plus the member is added
   * with appendOuter; for example "x" can become "(x)?.toTypedArray()".
   */
  public void memberCall(String memberCall) {
    parens(); // no force: parens for cast
    _builder.appendOuter(_site.getFromSpan(), "?." + memberCall);
  }

  public void coercerCall(String member) {
    staticMethodCall("gw.api.upgrade.Coercions", member);
  }

  public void wrap(String prefix, String suffix) {
    _builder.prepend(_site.getFromSpan(), prefix);
    _builder.append(_site.getFromSpan(), suffix);
  }

  /**
   * A target name ending in "Value" with a non-null genericType has the suffix stripped and
   * becomes a type argument: "FooValue" with genericType "Box" gives "Box<Foo>". The stripped part
   * is not rendered. Otherwise the rendered target name is used, and the result ends up as
   * "PCCoercions.member<type>(x)".
   */
  public void pcCoercerCall(String member, String genericType) {
    String toTypeName = _site.getToType().getName();
    if(toTypeName.endsWith(VALUE_SUFFIX) && (genericType != null)) {
      String typeParameter = toTypeName.substring(0, toTypeName.length() - VALUE_SUFFIX.length());
      toTypeName = genericType + "<" + typeParameter + ">";
    } else {
      toTypeName = _usesUpgrader.renderType(toTypeName);
    }
    staticMethodCall("gw.api.upgrade.PCCoercions", member + '<' + toTypeName + '>');
  }

  /**
   * The type is rendered first, so the prefix can use a short name when the uses upgrader allows
   * it; forceParens then turns the source into the call's argument.
   */
  protected void staticMethodCall(String typeName, String method) {
    final String typeRef = _usesUpgrader.renderType(typeName);
    _builder.prepend(_site.getFromSpan(), typeRef + "." + method);
    forceParens();
  }

  public void cast() {
    cast(_site.getToType().getName());
  }

  /**
   * Appends " as T" before parenthesizing, so the cast applies to the whole source expression
   * rather than to only its last operand.
   */
  public void cast(String toType) {
    _builder.append(_site.getFromSpan(), " as " + _usesUpgrader.renderType(toType));
    parens();
  }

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
