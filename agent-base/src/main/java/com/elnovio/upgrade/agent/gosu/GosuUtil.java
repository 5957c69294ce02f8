/*
 * Static helpers for inspecting Gosu types and parse trees during an upgrade. The type helpers
 * unwrap arrays, find the element type of a collection, and find the entity of a query result. The
 * expression helpers step through parentheses in either direction. Callers can then compare the
 * underlying node, or find the argument slot it fills in a method, bean-method or constructor
 * call. Declaration spans depend on the release-specific traits in ReleaseTraits.Instance, so that
 * holder must be set before getDeclarationSpan is called.
 */
package com.elnovio.upgrade.agent.gosu;

import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.Span;

import gw.api.database.IQueryBeanResult;
import gw.internal.gosu.parser.MetaType;
import gw.internal.gosu.parser.TypeLord;
import gw.internal.gosu.parser.expressions.NullExpression;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.IStatement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IMethodCallExpression;
import gw.lang.parser.expressions.INewExpression;
import gw.lang.parser.expressions.INullExpression;
import gw.lang.parser.expressions.IParenthesizedExpression;
import gw.lang.parser.expressions.IStringLiteralExpression;
import gw.lang.reflect.IInvocableType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collection;

/**
 * Collection of miscellaneous Gosu-related utilities.
 */
public class GosuUtil {

  //
  // Types
  //

  public static IType collectionElementType(IType type) {
    // An array answers directly with its component type, so for a two-dimensional array the result
    // is the inner array type, not the root element.
    if (type.isArray()) {
      return type.getComponentType();
    }
    // Otherwise the Collection supertype is looked up with its bound type arguments. A type that
    // is not a collection, or a raw one with no parameters, falls back to Object.
    IType collectionType = TypeLord.findParameterizedType(type, TypeSystem.get(Collection.class));
    IType[] params = collectionType != null ? collectionType.getTypeParameters() : null;
    return params != null && params.length >= 1 ? params[0] : TypeSystem.get(Object.class);
  }

  /**
   * Renders the element type of an array with one "[]" per extra dimension. For String[][][], the
   * loop starts at String[][], appends two brackets and stops at String, giving "String[][]".
   */
  public static String arrayComponentType(IType type) {
    StringBuilder result = new StringBuilder();
    for (type = type.getComponentType(); type.isArray(); type = type.getComponentType()) {
      result.append("[]");
    }
    // Meta types use their relative name and all other types use their full name.
    String typeName = type instanceof MetaType ? type.getRelativeName() : type.getName();
    result.insert(0, typeName);
    return result.toString();
  }

  //
  // Expressions
  //

  public static IExpression skipParenthesesDown(IExpression expr) {
    // Descends through any number of nested parentheses to the first expression that is not
    // parenthesized. A null input is returned as is, because instanceof is false for null.
    for (; expr instanceof IParenthesizedExpression; expr = ((IParenthesizedExpression) expr).getExpression()) ;
    return expr;
  }

  public static IParsedElement skipParenthesesUp(IParsedElement expr) {
    // Climbs while the parent is parenthesized and returns the outermost wrapper, which is the
    // node that actually appears in an argument list.
    for (; expr.getParent() instanceof IParenthesizedExpression; expr = expr.getParent()) ;
    return expr;
  }

  /**
   * Returns the declared type of the parameter that an expression is passed to, or null when the
   * expression is not a call argument. The expression is first widened past enclosing parentheses
   * so the identity search in the argument array can match it.
   */
  public static IType getParameterType(IParsedElement expression) {
    expression = GosuUtil.skipParenthesesUp(expression);
    IParsedElement potentialCall = expression.getParent();

    // An ArgumentListClause may sit between the call expression and the actual argument; skip it.
    if(potentialCall != null && "gw.internal.gosu.parser.expressions.ArgumentListClause".equals(potentialCall.getClass().getName())) {
      potentialCall = potentialCall.getParent();
    }

    if (potentialCall instanceof IMethodCallExpression) {
      IMethodCallExpression mce = (IMethodCallExpression) potentialCall;
      // When the expression is not among the arguments, pos is -1, which makes
      // getGenericParameterType return null.
      int pos = identityIndexOf(mce.getArgs(), expression);
      return getGenericParameterType(mce.getFunctionType(), pos);
    }

    if (potentialCall instanceof IBeanMethodCallExpression) {
      IBeanMethodCallExpression mce = (IBeanMethodCallExpression) potentialCall;
      if (expression == mce.getRootExpression()) {
        return null; // The call's root is not an argument.
      }
      int pos = identityIndexOf(mce.getArgs(), expression);
      return getGenericParameterType(mce.getFunctionType(), pos);
    }

    if (potentialCall instanceof INewExpression) {
      INewExpression mce = (INewExpression) potentialCall;
      int pos = identityIndexOf(mce.getArgs(), expression);
      // Constructors skip the generic step and use the feature type of the matching constructor
      // parameter.
      return pos < 0 ? null : mce.getConstructor().getParameters()[pos].getFeatureType();
    }
    return null;
  }

  private static IType getGenericParameterType(IInvocableType functionType, int pos) {
    if (functionType == null || pos < 0) {
      return null;
    }
    // A parameterized function type is replaced by its generic declaration, so the parameter type
    // comes from the declaration rather than the bound type arguments. A non-invocable result
    // gives null.
    Object o = functionType.isParameterizedType() ? functionType.getGenericType() : functionType;
    return o instanceof IInvocableType ? ((IInvocableType) o).getParameterTypes()[pos] : null;
  }

  /**
   * Compares by reference, not equals, so two structurally equal argument nodes in one list are
   * told apart. Returns -1 for a null array or when nothing matches.
   */
  public static int identityIndexOf(Object[] list, Object expr) {
    if (list == null) {
      return -1;
    }
    for (int i = 0; i < list.length; ++i) {
      if (list[i] == expr) {
        return i;
      }
    }
    return -1;
  }

  /**
   * True when queryBeanResult implements IQueryBeanResult with a first type argument that
   * entityType can accept. A raw or unrelated type gives false.
   */
  public static boolean isQueryBeanResultOfEntity(IType entityType, IType queryBeanResult) {
    IType beanResultType = TypeLord.findParameterizedType(queryBeanResult, TypeSystem.get(IQueryBeanResult.class));
    if (beanResultType == null || !beanResultType.isParameterizedType()) {
      return false;
    }
    IType beanResultEntityType = beanResultType.getTypeParameters()[0];
    return entityType.isAssignableFrom(beanResultEntityType);
  }

  //
  // ParsedElements
  //

  /**
   * Declarations span both their annotations and the declaration itself. The span is adjusted using the
   * first child that lies past the modifier list.
   */
  public static Span getDeclarationSpan(IStatement statement) {
    // When no child lies past the modifiers, the statement's own span is returned unchanged.
    Span span = GosuSpans.span(statement);
    IParsedElement firstElement = getFirstNonAnnotationChild(statement);
    if (firstElement != null) {
      span = GosuSpans.leftOf(GosuSpans.span(firstElement), span);
    }
    return span;
  }

  private static IParsedElement getFirstNonAnnotationChild(IParsedElement element) {
    // Requires ReleaseTraits.Instance to be set. Children are scanned in order and the first whose
    // extent + 1 exceeds the modifier list's end is taken. With modifiers ending at 20, a child
    // with extent 19 is skipped (20 > 20 is false) and one with extent 25 is taken.
    Span modifiers = ReleaseTraits.Instance.get().getModifierListSpan(element);
    for (IParseTree child : element.getLocation().getChildren()) {
      if (child.getParsedElement().getLocation().getExtent() + 1 > modifiers.getEnd()) {
        return child.getParsedElement();
      }
    }
    return null;
  }

  /**
   * Returns the string value of a string literal seen through any parentheses, so ("a") yields a.
   * Any other expression yields null.
   */
  public static String getLiteralValue(IExpression expr) {
    expr = GosuUtil.skipParenthesesDown(expr);
    return expr instanceof IStringLiteralExpression ? ((IStringLiteralExpression) expr).getValue() : null;
  }

  public static boolean isNullLiteral(IExpression expr) {
    expr = GosuUtil.skipParenthesesDown(expr);
    return expr instanceof INullExpression;
  }

  public static boolean isAnnotationExpression(IParsedElement expr) {
    // An annotation is a new-expression whose own offset equals its first child's offset, meaning
    // no text precedes that child. The check reads child 0, so the element must have at least one
    // child.
    return expr instanceof INewExpression && expr.getLocation().getOffset() == expr.getLocation().getChildren().get(0).getOffset();
  }

  public static boolean isInferredCoercion(IImplicitTypeAsExpression expression) {
    try {
      // The field is read reflectively, and any IllegalStateException from that read is treated as
      // a coercion that was not inferred.
      return Boolean.TRUE.equals(Reflection.readField(expression, "inferredExpression", Boolean.class));
    } catch (IllegalStateException e) {
      return false;
    }
  }

  public static boolean isBoxing(IType boxed, IType primitive) {
    // True only when boxed is exactly the box type of primitive, such as Integer for int. A
    // supertype such as Number gives false.
    return boxed.equals(TypeSystem.getBoxType(primitive));
  }

  public static boolean isTypeKeyCodeMemberAccess(IExpression expression, IType typekeyType) {
    if (expression instanceof IMemberAccessExpression) {
      IMemberAccessExpression memberAccess = (IMemberAccessExpression) expression;
      // Matches an access of the member Code on a root whose type equals typekeyType exactly, so
      // subtypes do not match.
      if ("Code".equals(memberAccess.getMemberName()) && memberAccess.getRootExpression().getType().equals(typekeyType)) {
        return true;
      }
    }
    return false;
  }

  public static IType getRootComponentType(IType type) {
    // Strips every array dimension, so int[][] yields int. Null stays null.
    for (; type != null && type.isArray(); type = type.getComponentType()) ;
    return type;
  }

  public static boolean isDefaultArgumentExpression(IParsedElement expression) {
    // A null expression with zero or negative length has no source text.
    return expression instanceof NullExpression && expression.getLocation().getLength() <= 0; // 0 LOC means invented.
  }
}
