/*
 * Rewrites old display key usages into calls on gw.api.locale.DisplayKey that take a dotted key
 * string, e.g. displaykey.Web.Foo becomes DisplayKey.get("Web.Foo") and displaykey.Web.Msg(x)
 * becomes DisplayKey.get("Web.Msg", x), with the class name as rendered by the uses upgrader.
 * isTransformationConditionMet picks out uses statements, type literals, member accesses, method
 * calls and explicit "as String" casts. getChildrenToTraverse says which children of those
 * elements are still visited, and transform dispatches on the element kind. Uses statements are
 * removed, explicit type literals are suppressed with a message, and key chains are flattened by
 * generateKeyTransformation.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.system.locale.DisplayKeyTypeLoader;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.Suppression;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.Expression;
import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.internal.gosu.parser.expressions.Identifier;
import gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression;
import gw.internal.gosu.parser.expressions.MemberAccess;
import gw.internal.gosu.parser.expressions.TypeAsExpression;
import gw.internal.gosu.parser.expressions.TypeLiteral;
import gw.internal.gosu.parser.statements.UsesStatement;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IStringLiteralExpression;
import gw.lang.reflect.INamespaceType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Traverses method calls, attempting to change any DisplayKeys they encounter to the proper Strings instead.
 */
public class DisplayKeyAnalyzer extends TraversingGosuUpgradeAnalyzer {

  /**
   * The old static class whose getDisplayKeyValue calls are rewritten; the new class's get method
   * replaces every rewritten key.
   */
  private static final String OLD_DISPLAY_KEY_API = "gw.api.domain.DisplayKey";
  private static final String NEW_DISPLAY_KEY_API = "gw.api.locale.DisplayKey";

  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    if (parsedElement instanceof UsesStatement) {
      // getByFullNameIfValid may return null for a name it cannot resolve; both checks below
      // return false on null.
      IType type = TypeSystem.getByFullNameIfValid(((UsesStatement) parsedElement).getTypeName());
      return isDisplayKeyType(type) || isOldDisplayKeyClass(type);
    } else if (parsedElement instanceof TypeLiteral) {
      return isDisplayKeyType(((TypeLiteral) parsedElement).getType().getType());
    } else if (parsedElement instanceof MemberAccess) {
      return isDisplayKeyReferenceExpression((MemberAccess) parsedElement, true);
    } else if (parsedElement instanceof BeanMethodCallExpression) {
      return isDisplayKeyMethodCall((BeanMethodCallExpression) parsedElement);
    } else if (parsedElement instanceof TypeAsExpression && !(parsedElement instanceof ImplicitTypeAsExpression)) {
      TypeAsExpression typeAsExpression = (TypeAsExpression) parsedElement;
      return typeAsExpression.getType().equals(TypeSystem.get(String.class)) &&
             isDisplayKeyReferenceExpression(typeAsExpression.getLHS(), true);
    } else {
      return false;
    }
  }

  @Override
  protected Iterable<? extends IParsedElement> getChildrenToTraverse(IParsedElement parsedElement) {
    // Uses statements and type literals have no children to visit.
    if (parsedElement instanceof UsesStatement || parsedElement instanceof TypeLiteral) {
      return Collections.emptyList();
    } else if (parsedElement instanceof MemberAccess) {
      // Only the member expression, such as the bracketed part of a reflective access, is visited;
      // the root chain is consumed by the rewrite of this element.
      return Collections.singletonList(((MemberAccess) parsedElement).getMemberExpression());
    } else if (parsedElement instanceof BeanMethodCallExpression) {
      // Arguments are visited so that display keys passed as arguments are rewritten too.
      Expression[] args = ((BeanMethodCallExpression) parsedElement).getArgs();
      if (args == null) {
        return Collections.emptyList();
      } else {
        return Arrays.asList(args);
      }
    } else if (parsedElement instanceof TypeAsExpression) {
      return Collections.singletonList(((TypeAsExpression) parsedElement).getLHS());
    } else {
      // Only the element kinds that isTransformationConditionMet can accept are handled here; any
      // other kind throws.
      throw new AssertionError("impossible element type: " + parsedElement.getClass().getName());
    }
  }

  private static boolean isDisplayKeyMethodCall(BeanMethodCallExpression methodCall) {
    // Avoid transforming calls to Object methods
    if (methodCall.getMethodDescriptor() != null && methodCall.getMethodDescriptor().getOwnersType().equals(TypeSystem.get(Object.class))) {
      return false;
    }
    
    // We shouldn't change String methods such as startsWith, which would be interpreted as a DisplayKey method call.
    if (methodCall.getMethodDescriptor() != null && methodCall.getMethodDescriptor().getOwnersType().equals(TypeSystem.get(String.class))) {
      return false;
    }
    
    // A call made directly on a display key chain, such as displaykey.Web.Msg(x), is a key lookup
    // with arguments.
    if (isDisplayKeyReferenceExpression(methodCall.getRootExpression(), true)) {
      return true;
    }

    // Otherwise, only the old static API call is accepted, with its method name compared
    // case-insensitively.
    return isOldDisplayKeyClass(methodCall.getRootExpression()) && methodCall.getMemberName().equalsIgnoreCase("getDisplayKeyValue");
  }

  /**
   * Decides whether an expression is a display key chain rooted at the displaykey type literal or
   * at a variable of a display key type. reflectiveOkay lets bracketed accesses appear only at the
   * top of the chain: displaykey.A.B["c"] is accepted, but displaykey.A["b"].C is rejected,
   * because the plain .C access recurses with false.
   */
  private static boolean isDisplayKeyReferenceExpression(Expression expression, boolean reflectiveOkay) {
    if (expression instanceof MemberAccess) {
      MemberAccess memberAccess = (MemberAccess) expression;

      // A trailing String property turns the chain into a String rather than a key, so the chain
      // does not count.
      if (isStringPropertyReference(memberAccess)) {
        return false;
      }

      // Plain dot access follows the root; access through a member expression is only accepted
      // when reflective access is allowed at this level.
      if(memberAccess.getMemberExpression() == null) {
        return isDisplayKeyReferenceExpression(memberAccess.getRootExpression(), false);
      } else {
        return reflectiveOkay && isDisplayKeyReferenceExpression(memberAccess.getRootExpression(), true);
      }
    } else if (expression instanceof TypeLiteral) {
      return isDisplayKeyRoot(((TypeLiteral) expression));
    } else if (expression instanceof Identifier) {
      // An identifier counts when its static type comes from DisplayKeyTypeLoader, that is, when
      // the variable holds a key object.
      return isDisplayKeyType(expression.getType());
    } else {
      return false;
    }
  }

  private static boolean isStringPropertyReference(MemberAccess memberAccess) {
    // A property declared on String, e.g. a display key followed by a String property
    return !(memberAccess.getRootType() instanceof INamespaceType) &&
            memberAccess.getPropertyInfo() != null &&
            memberAccess.getPropertyInfo().getOwnersType().equals(TypeSystem.get(String.class));
  }

  private static boolean isDisplayKeyRoot(TypeLiteral type) {
    // Compares against the type named displaykey, which is the root of every literal key chain.
    return type.getType().getType().equals(TypeSystem.getByFullName("displaykey"));
  }

  private static boolean isDisplayKeyType(IType type) {
    return type != null && type.getTypeLoader() instanceof DisplayKeyTypeLoader;
  }

  private static boolean isOldDisplayKeyClass(Expression expression) {
    return expression instanceof TypeLiteral &&
           isOldDisplayKeyClass(((TypeLiteral) expression).getType().getType());
  }

  private static boolean isOldDisplayKeyClass(IType type) {
    return type != null && type.equals(TypeSystem.getByFullName(OLD_DISPLAY_KEY_API));
  }

  @Override
  protected void transform(IParsedElement parsedElement,
                           TransformationBuilder builder,
                           UsesUpgrader usesUpgrader) {
    if (parsedElement instanceof UsesStatement) {
      // Display key type imports are removed. The old class's uses statement is also matched, so
      // it is removed the same way.
      usesUpgrader.removeUses(((UsesStatement) parsedElement).getTypeName());
    } else if (parsedElement instanceof TypeLiteral) {
      builder.startChange().suppress(new Suppression(GosuSpans.span(parsedElement),
                                                     "Explicit displaykey types no longer exist.")).finish();
    } else if (parsedElement.getLocation() == null) {
      return;
    } else {
      // renderType supplies the name to write for the new class, and ".get(" opens the call that
      // the key string and arguments then complete.
      String displayKeyDotGet = usesUpgrader.renderType(NEW_DISPLAY_KEY_API) + ".get(";
      if (parsedElement instanceof MemberAccess) {
        generateTransformationsForMemberAccess((MemberAccess) parsedElement, displayKeyDotGet, builder);
      } else if (parsedElement instanceof BeanMethodCallExpression) {
        generateTransformationsForMethodCall((BeanMethodCallExpression) parsedElement,
                                             displayKeyDotGet,
                                             builder);
      } else if (parsedElement instanceof TypeAsExpression) {
        generateTransformationsForAsString((TypeAsExpression) parsedElement, builder);
      } else {
        throw new AssertionError("transform() should not have found: " + parsedElement.getClass().getName());
      }
    }
  }

  private void generateTransformationsForMethodCall(BeanMethodCallExpression methodCallExpression,
                                                    String displayKeyDotGet,
                                                    TransformationBuilder builder) {
    Expression[] args = methodCallExpression.getArgs();
    // For the old API, e.g. DisplayKey.getDisplayKeyValue(k, x), the text from the start of the
    // call up to the first argument is replaced by the new prefix, and the arguments stay as
    // written. This reads args[0], so such a call must carry at least one argument.
    if (isOldDisplayKeyClass(methodCallExpression.getRootExpression())) {
      Expression firstArg = args[0];
      int callOffset = methodCallExpression.getLocation().getOffset();
      int argOffset = firstArg.getLocation().getOffset();
      assertPrimary(methodCallExpression);
      builder.startChange().transform(new Span(callOffset, argOffset), displayKeyDotGet).finish();
    } else if ((args == null || args.length == 0)) {
      generateKeyTransformation(GosuSpans.span(methodCallExpression), displayKeyDotGet, ")", methodCallExpression, builder);
    } else {
      // With arguments, only the text before the first argument is replaced. That text ends in ",
      // " so the original arguments follow the key string.
      generateKeyTransformation(GosuSpans.leftOf(GosuSpans.span(args[0]), GosuSpans.span(methodCallExpression)),
                                displayKeyDotGet,
                                ", ",
                                methodCallExpression,
                                builder);
    }
  }

  private void generateTransformationsForMemberAccess(MemberAccess topLevel,
                                                      String displayKeyDotGet,
                                                      TransformationBuilder builder) {
    generateKeyTransformation(GosuSpans.span(topLevel), displayKeyDotGet, ")", topLevel, builder);
  }

  /**
   * Flattens a member access chain into a single key string. Walking from the top element down
   * through each root, parts are inserted at the front, so they end up in source order. A string
   * literal member contributes its value, and any other bracketed member stays an expression. For
   * displaykey.Web[expr].Foo the parts are "Web", expr and "Foo", and the output is the prefix,
   * "Web." + , expr, + ".Foo", then the suffix.
   */
  private void generateKeyTransformation(Span span,
                                         String prefix,
                                         String suffix,
                                         IMemberAccessExpression topLevel,
                                         TransformationBuilder builder) {
    List<Object> parts = new ArrayList<Object>();
    {
      IMemberAccessExpression current = topLevel;
      while (true) {
        IExpression root = current.getRootExpression();
        Expression member = current instanceof MemberAccess ? ((MemberAccess) current).getMemberExpression() : null;

        // String literal members contribute their value; other member expressions are kept as expressions.
        if (member instanceof IStringLiteralExpression) {
          parts.add(0, ((IStringLiteralExpression) member).getValue());
        } else if (member != null) {
          parts.add(0, member);
        } else {
          parts.add(0, current.getMemberName());
        }

        // Stop at the first root that is not a member access.
        if (root instanceof IMemberAccessExpression) {
          current = (IMemberAccessExpression) root;
        } else {
          break;
        }
      }
      IExpression root = current.getRootExpression();
      // A chain rooted at a variable cannot become a literal key string, so its span is suppressed
      // with an explanation instead of rewritten.
      if (root instanceof Identifier) {
        builder.startChange().suppress(new Suppression(span, "Accessing sub-keys of display key objects stored in " +
                                                             "variables is no longer possible.")).finish();
        return;
      } else if (!(root instanceof TypeLiteral)) {
        throw new AssertionError("impossible expression type encountered: "
                                 + root.getClass().getName());
      }
    }

    // The top element always adds one part, so an empty list is not expected here.
    if (parts.isEmpty()) {
      throw new IllegalStateException("bare 'displaykey' should not have been passed in");
    }

    if (parts.get(0) instanceof Expression) {
      throw new IllegalStateException("'displaykey[expr]' should not be legal: " + parts);
    }

    ChangeBuilder changeBuilder = builder.startChange();
    Span remainingSpan = span;
    // replacement holds the literal text still to be written: it starts as the prefix, an opening
    // quote and the first key segment.
    StringBuilder replacement = new StringBuilder(prefix).append('"').append((String) parts.get(0));
    for (int i = 1; i < parts.size(); i++) {
      // A null replacement means the previous part was an expression, so the literal is reopened
      // with  + ". before the next segment.
      if (replacement == null) {
        replacement = new StringBuilder(" + \".");
      } else {
        replacement.append('.');
      }
      Object part = parts.get(i);
      if (part instanceof String) {
        replacement.append((String) part);
      } else {
        Expression expression = (Expression) part;
        Span expressionSpan = GosuSpans.span(expression);
        // Writes the pending literal, closed with " + , over the text between the remaining span's
        // start and the expression. The expression is kept in place, and work continues after it.
        changeBuilder.transform(GosuSpans.leftOf(expressionSpan, remainingSpan), replacement.append("\" + ").toString());
        GosuSpans.parenthesize(changeBuilder, expression, expressionSpan);
        remainingSpan = GosuSpans.rightOf(expressionSpan, remainingSpan);
        replacement = null;
      }
    }
    // If the chain ended with an expression, only the suffix is written; otherwise the literal is
    // first closed with a quote.
    if (replacement == null) {
      changeBuilder.transform(remainingSpan, suffix);
    } else {
      changeBuilder.transform(remainingSpan, replacement.append('"').append(suffix).toString());
    }
    changeBuilder.finish();
    // The rewritten text is a call expression, so the original top element must have been a
    // primary expression; otherwise this throws.
    assertPrimary(topLevel);
  }

  private static void assertPrimary(IExpression expression) {
    if (!GosuSpans.isPrimaryExpression(expression)) {
      throw new IllegalStateException("Must be primary exception already, got '"
                                      + expression.getClass() + "'!");
    }
  }

  /**
   * Removes the "as String" cast around a display key chain by deleting the text before and after
   * the inner expression; the inner chain is left to the traversal of this element's child.
   * getExtent is treated as the last offset, so +1 gives the span end. For example, outer 10..35
   * with inner 10..25 deletes only 26..36.
   */
  private static void generateTransformationsForAsString(TypeAsExpression typeAsExpression,
                                                         TransformationBuilder builder) {
    int startOfOuterExpression = typeAsExpression.getLocation().getOffset();
    int startOfInnerExpression = typeAsExpression.getLHS().getLocation().getOffset();
    int endOfInnerExpression = typeAsExpression.getLHS().getLocation().getExtent() + 1;
    int endOfOuterExpression = typeAsExpression.getLocation().getExtent() + 1;

    ChangeBuilder changeBuilder = builder.startChange();
    if (startOfOuterExpression != startOfInnerExpression) {
      changeBuilder.transform(new Span(startOfOuterExpression, startOfInnerExpression), "");
    }
    if (endOfInnerExpression != endOfOuterExpression) {
      changeBuilder.transform(new Span(endOfInnerExpression, endOfOuterExpression), "");
    }
    changeBuilder.finish();
    assertPrimary(typeAsExpression.getLHS());
  }
}
