/*
 * Lowercases package names that contain capitals when they belong to namespaces loaded from XML
 * schemas, in uses statements and in type literals with an explicit package part. A candidate
 * package must first hold an ASCII capital. Then it and each of its parents are checked against
 * the release's schema namespaces until one matches or the name runs out. A matching uses
 * statement is rewritten whole as uses plus the lowercased package and the unchanged simple type
 * name. A type literal becomes the lowercased package name, a dot and the type's relative name.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.parser.statements.IUsesStatement;

public class XmlPackageCaseSensitivityAnalyzer extends TraversingGosuUpgradeAnalyzer {
  @Override protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    return isTransformableXmlPackageUsesStatement(parsedElement) || isTransformableXmlPackageTypeLiteral(parsedElement);
  }

  @Override protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    if (parsedElement instanceof IUsesStatement) {
      transformUsesPackageName((IUsesStatement) parsedElement, builder);
    } else if (parsedElement instanceof ITypeLiteralExpression) {
      transformTypeLiteral((ITypeLiteralExpression) parsedElement, builder);
    }
  }

  private static boolean isTransformableXmlPackageUsesStatement(IParsedElement parsedElement) {
    if (!(parsedElement instanceof IUsesStatement)) {
      return false;
    }
    // For uses com.Foo.Bar, the package tested is com.Foo.
    final String packageName = parentPackageName(((IUsesStatement) parsedElement).getTypeName());

    return isTransformableXmlPackageName(packageName);
  }

  private static boolean isTransformableXmlPackageTypeLiteral(IParsedElement parsedElement) {
    if (!(parsedElement instanceof ITypeLiteralExpression)) {
      return false;
    }

    final ITypeLiteralExpression typeLiteralExpression = (ITypeLiteralExpression) parsedElement;
    final IExpression packageExpression = typeLiteralExpression.getPackageExpression();

    return packageExpression != null && isTransformableXmlPackageName(packageExpression.getType().getName());
  }

  private static boolean isTransformableXmlPackageName(String packageName) {
    if (!packageName.matches(".*[A-Z].*")) {
      return false;
    }

    // Walks outward from com.Foo.bar to com.Foo and then com, and stops at the empty string that
    // parentPackageName returns once no dot remains.
    for (; packageName.length() > 0; packageName = parentPackageName(packageName)) {
      if (ReleaseTraits.Instance.get().namespaceIsLoadedFromXmlSchema(packageName)) {
        return true;
      }
    }
    return false;
  }

  private static String parentPackageName(String packageName) {
    final int index = packageName.lastIndexOf('.');
    if (index < 0) {
      return "";
    }
    return packageName.substring(0, index);
  }

  private static void transformUsesPackageName(IUsesStatement usesStatement, TransformationBuilder builder) {
    String typeName = usesStatement.getTypeName();
    // A type name without a dot yields an empty package, which fails the capital-letter test. So
    // index is at least zero whenever this runs.
    int index = typeName.lastIndexOf('.');
    //CHECKSTYLE:OFF
    builder.startChange()
      .transform(GosuSpans.span(usesStatement), "uses " + typeName.substring(0, index).toLowerCase() + typeName.substring(index))
      .finish();
    //CHECKSTYLE:ON
  }

  private static void transformTypeLiteral(ITypeLiteralExpression typeLiteralExpression, TransformationBuilder builder) {
    final IExpression packageExpression = typeLiteralExpression.getPackageExpression();
    if (packageExpression != null) {
      builder.startChange()
          .transform(GosuSpans.span(typeLiteralExpression),
              packageExpression.getType().getName().toLowerCase() + "." + typeLiteralExpression.getType().getRelativeName())
          .finish();
    }
  }
}
