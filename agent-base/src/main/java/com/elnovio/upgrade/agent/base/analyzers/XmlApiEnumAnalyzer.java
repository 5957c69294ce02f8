/*
 * Renames valueOf calls on XML schema enum types to forValue. The condition accepts a bean method
 * call on one of two kinds of root: a type reference, as in SomeEnum.valueOf(x), or a collection
 * expanded with the member, where the element type is tested. The method name is matched without
 * regard to case. The transform finds the member name in the source text after the root expression
 * and replaces only that name.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class XmlApiEnumAnalyzer extends TraversingGosuUpgradeAnalyzer {
  private final IType _xmlEnumType = TypeSystem.getByFullName("gw.xml.IXmlSchemaEnumValue");

  @Override protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    if (!(parsedElement instanceof IBeanMethodCallExpression)) {
      return false;
    }
    BeanMethodCallExpression methodCall = (BeanMethodCallExpression)parsedElement;
    IType returnType = methodCall.getRootExpression().getReturnType();
    IType type = null;
    // For an expansion, the collection's element type must be an enum value type. Any root that is
    // neither an expansion nor a type reference is rejected, so calls on instances are left alone.
    if (methodCall.isExpansion()) {
      type = GosuUtil.collectionElementType(returnType);
    } else if (returnType instanceof IMetaType) {
      type = ((IMetaType) returnType).getType();
    } else {
      return false;
    }

    return methodCall.getMemberName().equalsIgnoreCase("valueOf") && _xmlEnumType.isAssignableFrom(type);
  }

  @Override protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    transformMemberAccess((IBeanMethodCallExpression)parsedElement, builder);
  }

  private void transformMemberAccess(IBeanMethodCallExpression parsedElement, TransformationBuilder builder) {
    // The search for the member name starts one position past the root expression's extent.
    int rootExprEnd = parsedElement.getRootExpression().getLocation().getExtent() + 1;
    int pos = GosuParseUtil.skipToMemberName(builder.getText(), rootExprEnd);
    if (pos != -1) {
      Span span = new Span(pos, pos + parsedElement.getMemberName().length());
      // This guards against rewriting the wrong token when the located text is not valueOf in any
      // case. A -1 position leaves the text unchanged.
      if (!builder.getText().substring(span.getStart(), span.getEnd()).equalsIgnoreCase("valueOf")) {
        throw new IllegalStateException("valueOf is expected as method name");
      }
      builder.startChange()
        .transform(span, "forValue")
        .finish();
    }

  }
}
