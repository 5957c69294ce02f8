/*
 * Finds single-argument calls to selected Collection, List and Map methods whose argument is
 * implicitly coerced, and makes the argument's type explicit in the source. After parentheses are
 * stripped, transform picks a rewrite by the argument's form. An implicit coercion gets an
 * as-cast. A member access is prefixed with its type. An inferred new expression gets a "new
 * Type()" prefix. A typeless new expression goes to the subclass hook. Subclasses define which new
 * expressions count as typeless and how they are rewritten.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.expressions.InferredNewExpression;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IInferredNewExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectionsSignatureChangeAnalyzerBase extends TraversingGosuUpgradeAnalyzer {
  /**
   * Resolved once per instance and used by isValidMethod through isAssignableFrom against each
   * call's owner type.
   */
  private final IType _listType = TypeSystem.get(List.class);

  /**
   * Compared with the method's display name, so the match is by name only, not by overload.
   */
  private static final Set<String> LIST_METHODS = new HashSet<String>() {{
    add("indexOf");
    add("lastIndexOf");
  }};

  private final IType _mapType = TypeSystem.get(Map.class);

  private static final Set<String> MAP_METHODS = new HashSet<String>() {{
    add("get");
    add("containsKey");
    // remove appears in both the Map and Collection sets, so it matches on either kind of owner.
    add("remove");
    add("containsValue");
  }};

  private final IType _collectionType = TypeSystem.get(Collection.class);

  private static final Set<String> COLLECTION_METHODS = new HashSet<String>() {{
    add("contains");
    add("remove");
    add("retainAll");
    add("containsAll");
    add("removeAll");
  }};

  protected boolean isTransformationConditionMet(final IParsedElement parsedElement, TransformationBuilder builder) {
    return parsedElement instanceof IBeanMethodCallExpression
        && isCollectionMethodWithImplicitTransformation((IBeanMethodCallExpression) parsedElement);
  }

  protected void transform(final IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    final IBeanMethodCallExpression methodCallExpression = (IBeanMethodCallExpression) parsedElement;
    final IExpression[] args = methodCallExpression.getArgs();

    // args[0] exists because isTransformationConditionMet accepted only calls with exactly one
    // argument. An argument of none of the four forms gets no change.
    IExpression expr = GosuUtil.skipParenthesesDown(args[0]);
    if (expr instanceof IImplicitTypeAsExpression) {
      generateCastInvocation(builder, (IImplicitTypeAsExpression) expr, usesUpgrader);
    } else if (expr instanceof IMemberAccessExpression) {
      fullyQualifyMemberAccess(builder, (IMemberAccessExpression) expr, usesUpgrader);
    } else if (expr instanceof IInferredNewExpression) {
      makeCollectionTypeExplicit(builder, (IInferredNewExpression)expr, usesUpgrader);
    } else if (isTypelessNewExpression(expr)) {
      upgradeTypelessNewExpression(builder, expr, usesUpgrader);
    }
  }

  protected void fullyQualifyMemberAccess(TransformationBuilder builder, IMemberAccessExpression expr, UsesUpgrader usesUpgrader) {
    // In the enum-literal case the root has no source location, so the source shows only the
    // member name. Prefixing the rendered name of the root's meta-type target gives, for example,
    // Color.RED from RED.
    IMetaType metaType = (IMetaType)expr.getRootExpression().getType();
    String typeName = usesUpgrader.renderType(metaType.getType().getName());
    builder.startChange().prepend(GosuSpans.span(expr), typeName + '.').finish();
  }

  protected void makeCollectionTypeExplicit(TransformationBuilder builder, IInferredNewExpression expr, UsesUpgrader usesUpgrader) {
    // Prefixes the expression with new, the rendered type name, empty parentheses and a space. The
    // original expression text stays after the prefix.
    String newPrefix = "new " + usesUpgrader.renderType(expr.getType().getName()) + "() ";
    builder.startChange().prepend(GosuSpans.span(expr), newPrefix).finish();
  }

  protected void generateCastInvocation(TransformationBuilder builder, IImplicitTypeAsExpression expr, UsesUpgrader usesUpgrader) {
    final Span span = GosuSpans.span(expr.getLHS());
    final String asSuffix = " as " + usesUpgrader.renderType(expr.getType().getName());
    // The as-suffix and any parentheses GosuSpans.parenthesize adds go into one change, so the
    // edits are recorded together.
    ChangeBuilder changeBuilder = builder.startChange().append(span, asSuffix);
    GosuSpans.parenthesize(changeBuilder, expr.getLHS(), span);
    changeBuilder.finish();
  }

  private boolean isCollectionMethodWithImplicitTransformation(final IBeanMethodCallExpression methodCallExpression) {
    final IMethodInfo methodInfo = methodCallExpression.getGenericMethodDescriptor();
    final IExpression[] args = methodCallExpression.getArgs();
    // Requires resolved method info, exactly one argument, and a listed method name on an owner
    // type that is assignable to the matching interface.
    if (methodInfo != null && args != null && args.length == 1
        && isValidMethod(methodInfo.getOwnersType(), methodInfo.getDisplayName())) {

      IExpression expr = args[0];
      expr = GosuUtil.skipParenthesesDown(expr);
      return isImplicitlyCoerced(expr);
    }
    return false;
  }

  protected boolean isImplicitlyCoerced(IExpression arg) {
    // Four argument forms count. InferredNewExpression is tested as the concrete parser class,
    // unlike the interface used in transform.
    return (isImplicitCoercion(arg)
        || arg instanceof InferredNewExpression
        || isTypelessNewExpression(arg)
        || isEnumLiteralReference(arg));
  }

  private boolean isImplicitCoercion(IExpression expr) {
    // Excludes inferred coercions and plain boxing. For example, an int passed where Integer is
    // expected does not count.
    return expr instanceof IImplicitTypeAsExpression &&
           !GosuUtil.isInferredCoercion( (IImplicitTypeAsExpression)expr ) &&
             !GosuUtil.isBoxing( expr.getType(), ((IImplicitTypeAsExpression) expr).getLHS().getType() );
  }

  private boolean isEnumLiteralReference(IExpression expr) {
    // A root with no source location means the qualifier was never written, as with a bare enum
    // constant.
    return expr instanceof IMemberAccessExpression &&
            ((IMemberAccessExpression)expr).getRootExpression().getLocation() == null;
  }

  protected abstract boolean isTypelessNewExpression(IExpression expr);

  protected abstract void upgradeTypelessNewExpression(final TransformationBuilder builder, final IExpression expr, final UsesUpgrader usesUpgrader);

  private boolean isValidMethod(final IType type, final String name) {
    // For example, remove on a Map owner matches through MAP_METHODS, and on a List owner through
    // COLLECTION_METHODS, because List is assignable to Collection.
    return (_collectionType.isAssignableFrom(type) && COLLECTION_METHODS.contains(name))
        || (_listType.isAssignableFrom(type) && LIST_METHODS.contains(name))
        || (_mapType.isAssignableFrom(type) && MAP_METHODS.contains(name));
  }
}
