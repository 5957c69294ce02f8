/*
 * Rewrites deprecated methods and properties that are reached directly on a type literal so they
 * go through the type's Type property, e.g. SomeType.foo() becomes SomeType.Type.foo(). A member
 * matches only when its deprecation reason starts with the method or property message. transform
 * then appends ".Type" right after the root expression.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.reflect.IAnnotatedFeatureInfo;
import gw.lang.reflect.INamespaceType;

/**
 * This analyzer only handles the cases where the access occurs on a type literal, e.g.,
 * string.asDate.
 */
public class DirectTypeAccessInfoAnalyzer extends TraversingGosuUpgradeAnalyzer {

  /**
   * Text that a deprecation reason must start with for the member to be rewritten. Only the start
   * is compared, so a longer reason such as one naming the type still matches.
   */
  private static final String METHOD_MESSAGE =
      "Access this method from the Type property e.g., SomeType.Type.";
  private static final String PROPERTY_MESSAGE =
      "Access this property from the Type property e.g., SomeType.Type.";
  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    if (parsedElement instanceof IBeanMethodCallExpression) {
      IBeanMethodCallExpression methodCall = (IBeanMethodCallExpression) parsedElement;
      return isTypeFeatureAccess(methodCall, methodCall.getMethodDescriptor(), METHOD_MESSAGE);
    } else if(parsedElement instanceof IFieldAccessExpression) {
      IFieldAccessExpression memberAccess = (IFieldAccessExpression) parsedElement;
      // Field accesses whose root type is a namespace type are never matched.
      if(!(((IFieldAccessExpression) parsedElement).getRootType() instanceof INamespaceType)) {
        return isTypeFeatureAccess(memberAccess, memberAccess.getPropertyInfo(), PROPERTY_MESSAGE);
      }
    }
    return false;
  }

  private boolean isTypeFeatureAccess(IMemberAccessExpression memberAccess, IAnnotatedFeatureInfo feature, String message) {
    // All of these must hold: a resolved feature, a type literal as the root, deprecation, and a
    // non-null reason beginning with the message. A null feature or reason gives false instead of
    // an exception.
    return feature != null &&
           memberAccess.getRootExpression() instanceof ITypeLiteralExpression &&
           feature.isDeprecated() &&
           feature.getDeprecatedReason() != null &&
           feature.getDeprecatedReason().startsWith(message);
  }

  @Override
  protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    // Method calls and property accesses are both member access expressions, so one cast serves
    // both. Everything after the root, including the member name and any arguments, is left
    // untouched.
    IMemberAccessExpression methodCall = (IMemberAccessExpression) parsedElement;
    builder.startChange()
        .append(GosuSpans.span(methodCall.getRootExpression()), ".Type")
        .finish();
  }
}
