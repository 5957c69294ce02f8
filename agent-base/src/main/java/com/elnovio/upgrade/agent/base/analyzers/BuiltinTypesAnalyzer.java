/*
 * Rewrites builtin type names in type literals to Java type names. For each type literal, a Helper
 * is given five mappings from a builtin name to a Java type: DateTime, Bean, Number, List and
 * Array, each tied to an IType. Object backs both Bean and Array.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.expressions.IInferredNewExpression;
import gw.lang.parser.expressions.INewExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Date;
import java.util.List;

/**
 * Checks for naming case violations in builtin types.
 */
public class BuiltinTypesAnalyzer extends AbstractTypesAnalyzer {

  /**
   * Types are resolved through TypeSystem once per analyzer instance and reused for every type
   * literal.
   */
  private final IType _listType = TypeSystem.get(List.class);
  private final IType _doubleType = TypeSystem.get(Double.class);
  private final IType _objectType = TypeSystem.get(Object.class);
  private final IType _dateType = TypeSystem.get(Date.class);


  @Override
  protected void upgradeTypeExpression(TransformationBuilder builder, UsesUpgrader usesUpgrader, ITypeLiteralExpression typeExpr) {
    Helper helper = new Helper(typeExpr, builder, usesUpgrader);

    helper.transform(_dateType, "DateTime", "java.util.Date");
    helper.transform(_objectType, "Bean", "Object");
    helper.transform(_doubleType, "Number", "java.lang.Double");
    // A List used as the type of an explicit new gets java.util.ArrayList, since an interface
    // cannot be instantiated; elsewhere it maps to java.util.List.
    helper.transform(_listType, "List", isConcreteListRequired(typeExpr) ? "java.util.ArrayList" : "java.util.List");
    helper.transform(_objectType, "Array", "Object");
  }

  private boolean isConcreteListRequired(ITypeLiteralExpression typeExpr) {
    // Inferred new expressions are excluded, so only an explicit new on the literal's parent
    // counts.
    return typeExpr.getParent() instanceof INewExpression && !(typeExpr.getParent() instanceof IInferredNewExpression);
  }
}
