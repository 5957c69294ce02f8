/*
 * Rewrites Gosu exists expressions of the form exists (x in coll where cond), optionally with an
 * index variable, into calls that take a block. The type of the in expression and the presence of
 * an index choose between a hasMatch method called on the collection itself and the static
 * gw.api.upgrade.ExistsUtil.hasMatch helper. Both paths replace the text before the in expression
 * and the gap between the in and where expressions. The text after the where expression is left as
 * it is, so it closes the new call.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IExistsExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class ExistsExpressionAnalyzer extends TraversingGosuUpgradeAnalyzer {
  /**
   * Gosu type of java.lang.Iterable, used to test whether hasMatch can be called on the in
   * expression directly.
   */
  private static final IType ITERABLE = TypeSystem.get(Iterable.class);

  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement,
                                                 TransformationBuilder builder) {
    return parsedElement instanceof IExistsExpression;
  }

  @Override
  protected void transform(IParsedElement parsedElement,
                           TransformationBuilder builder,
                           UsesUpgrader usesUpgrader) {
    IExistsExpression expression = (IExistsExpression) parsedElement;
    IExpression inExpression = expression.getInExpression();

    boolean indexed = expression.getIndexIdentifier() != null;

    // Unindexed array: arr.toList().hasMatch(\ x -> cond). Unindexed Iterable: coll.hasMatch(\ x
    // -> cond). Indexed array: ExistsUtil.hasMatch(arr.toList(), \ x, i -> cond). Indexed Iterable
    // and any other in type go to ExistsUtil with the collection unchanged.
    if (isArray(inExpression)) {
      if (indexed) {
        callUtilMethod(expression, builder, ".toList()", usesUpgrader);
      }
      else {
        callMethod(expression, ".toList().hasMatch", builder);
      }
    }
    else if (isIterable(inExpression)) {
      if (indexed) {
        callUtilMethod(expression, builder, usesUpgrader);
      }
      else {
        callMethod(expression, ".hasMatch", builder);
      }
    }
    else {
      callUtilMethod(expression, builder, usesUpgrader);
    }
  }

  private void callMethod(IExistsExpression expression,
                          String method,
                          TransformationBuilder builder) {
    Span span = GosuSpans.span(expression);
    Span inSpan = GosuSpans.span(expression.getInExpression());
    Span whereSpan = GosuSpans.span(expression.getWhereExpression());
    ChangeBuilder change = builder.startChange();
    // The collection is wrapped first so that the appended method call applies to the whole in
    // expression, not only to its last operand.
    GosuSpans.parenthesize(change, expression.getInExpression());

    Span beforeExpressionBody = GosuSpans.between(inSpan, whereSpan);
    // Removing everything left of the in expression drops the exists keyword, the opening
    // parenthesis and the x in part. The gap before the where expression then becomes, for
    // example, .hasMatch(\ x -> .
    change.transform(GosuSpans.leftOf(inSpan, span), "")
        .transform(beforeExpressionBody, method + "(\\ ");
    addVarNames(expression, change, beforeExpressionBody);
    change.appendOuter(beforeExpressionBody, " -> ");

    change.finish();
  }

  private boolean isIterable(IExpression inExpression) {
    return ITERABLE.isAssignableFrom(inExpression.getType());
  }

  private void callUtilMethod(IExistsExpression expression,
                              TransformationBuilder builder,
                              UsesUpgrader usesUpgrader) {
    callUtilMethod(expression, builder, "", usesUpgrader);
  }

  private void callUtilMethod(IExistsExpression expression,
                              TransformationBuilder builder,
                              String inMethod,
                              UsesUpgrader usesUpgrader) {
    Span span = GosuSpans.span(expression);
    Span inSpan = GosuSpans.span(expression.getInExpression());
    Span whereSpan = GosuSpans.span(expression.getWhereExpression());
    ChangeBuilder change = builder.startChange();

    Span beforeExpressionBody = GosuSpans.between(inSpan, whereSpan);
    // The helper's type name is rendered by the uses upgrader instead of being written out here.
    String util = usesUpgrader.renderType("gw.api.upgrade.ExistsUtil");
    change.transform(GosuSpans.leftOf(inSpan, span), util + ".hasMatch(");
    // inMethod is empty or .toList(), so exists (x in arr index i where x > i) becomes
    // ExistsUtil.hasMatch(arr.toList(), \ x, i -> x > i).
    change.transform(beforeExpressionBody, inMethod + ", \\ ");
    addVarNames(expression, change, beforeExpressionBody);
    change.appendOuter(beforeExpressionBody, " -> ");

    change.finish();
  }

  /**
   * Appends the element variable name to the block parameter list just opened, followed by a comma
   * and the index variable's name when there is one.
   */
  private void addVarNames(IExistsExpression expression, ChangeBuilder change,
                           Span beforeExpressionBody) {
    boolean indexed = expression.getIndexIdentifier() != null;
    change.appendOuter(beforeExpressionBody, expression.getIdentifier().getName());
    if (indexed) {
      change.appendOuter(beforeExpressionBody, ", " + expression.getIndexIdentifier().getName());
    }
  }

  private boolean isArray(IExpression inExpression) {
    return inExpression.getType().isArray();
  }
}
