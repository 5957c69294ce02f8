/*
 * Prefixes with $ the names of XmlBase properties read through loosely typed XML values, so x.Text
 * becomes x.$Text. A member access qualifies only when it is not a method call and its name is a
 * property declared on XmlBase. The root's type, or its element type for an expansion, must also
 * pass the untyped check. The rewrite inserts the $ where the member name begins in the source
 * text and leaves the name itself unchanged.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IMemberExpansionExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class XmlApiPropertiesAnalyzer extends TraversingGosuUpgradeAnalyzer {
  private final IType _xmlBaseType = TypeSystem.getByFullName("gw.xml.XmlBase");
  private final IType _xmlElement = TypeSystem.getByFullName("gw.xml.XmlElement");
  private final IType _xmlTypeInstance = TypeSystem.getByFullName("gw.xml.XmlTypeInstance");

  @Override protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    if (!(parsedElement instanceof IMemberAccessExpression)) {
      return false;
    }
    IMemberAccessExpression memberAccessExpression = (IMemberAccessExpression)parsedElement;
    IType type = memberAccessExpression.getRootExpression().getReturnType();
    if (memberAccessExpression instanceof IMemberExpansionExpression) {
      type = GosuUtil.collectionElementType(type);
    }

    return !(parsedElement instanceof IBeanMethodCallExpression) && isXmlBaseProperty(memberAccessExpression.getMemberName()) &&
        isUntypedXmlType(type);
  }

  private boolean isUntypedXmlType(IType type) {
    // Untyped means a subtype of XmlBase that is also a supertype of XmlElement or
    // XmlTypeInstance. XmlBase, XmlElement and XmlTypeInstance therefore match, while a subclass
    // of XmlElement fails the second clause and is skipped.
    return _xmlBaseType.isAssignableFrom(type) && (type.isAssignableFrom(_xmlElement) || type.isAssignableFrom(_xmlTypeInstance));
  }

  private boolean isXmlBaseProperty(String memberName) {
    return _xmlBaseType.getTypeInfo().getProperty(memberName) != null;
  }

  @Override protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    transformMemberAccess((IMemberAccessExpression)parsedElement, builder);
  }

  private void transformMemberAccess(IMemberAccessExpression parsedElement, TransformationBuilder builder) {
    int rootExprEnd = parsedElement.getRootExpression().getLocation().getExtent() + 1;
    int pos = GosuParseUtil.skipToMemberName(builder.getText(), rootExprEnd);
    // A -1 from the name search means no edit is made.
    if (pos != -1) {
      builder.startChange()
      .prepend(new Span(pos, pos), "$")
      .finish();
    }
  }
}
