/*
 * Replaces snapshot-related type references with looser types, but only in the Snapshot.gs utility
 * and in PCF files under the claim snapshot folder. In Gosu code, the inherited traversal calls
 * isTransformationConditionMet on each element and transform on those that match. In PCF XML,
 * upgrade(PLXMLNode) parses each type-reference attribute as a type literal and runs the same two
 * methods against a standalone text builder. Matching types are java.lang.Object, any type whose
 * name starts with snapshot.v, arrays of these, and generics with one type parameter that itself
 * matches, checked recursively.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.web.config.PCFClassMapImpl;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHosts;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.NoopUsesUpgrader;
import com.elnovio.upgrade.agent.pcf.PCFUtil;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.Suppression;
import com.elnovio.upgrade.common.text.TextTransformationBuilder;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.text.Transformations;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.INewExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.parser.expressions.ITypeIsExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.reflect.IType;
import gw.xml.parser2.PLXMLNode;

import java.util.Map;

public class ClaimSnapshotAnalyzer extends TraversingGosuUpgradeAnalyzer implements XMLUpgradeAnalyzer {
  public void upgrade(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader, GosuHost host) {
    // Skips the whole traversal for any other file, so Object references elsewhere are never
    // touched.
    if (isSnapshotFile(host)) {
      super.upgrade(parsedElement, builder, usesUpgrader, host);
    }
  }

  private boolean isSnapshotFile(GosuHost host) {
    return GosuHosts.endsWithPath(host, "/gsrc/util/Snapshot.gs") || isSnapshotPCFFile(host);
  }

  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    if (!(parsedElement instanceof ITypeLiteralExpression)) {
      return false;
    }

    ITypeLiteralExpression expression = (ITypeLiteralExpression) parsedElement;
    IType type = expression.getType().getType();

    // An array such as snapshot.v1.Claim[] matches through its component type. alreadyReplaced
    // rejects a literal nested in an enclosing matching literal, such as the argument of
    // List<snapshot.v1.Claim>, so that text is not edited twice.
    return (isTypeToReplace(type) || (type.isArray() && isTypeToReplace(type.getComponentType())))
        && !alreadyReplaced(parsedElement, builder);
  }

  private boolean alreadyReplaced(IParsedElement parsedElement, TransformationBuilder builder) {
    // Checks every ancestor up to the root. Each check re-enters isTransformationConditionMet,
    // which in turn examines that ancestor's own ancestors.
    IParsedElement parent = parsedElement.getParent();
    while (parent != null) {
      if (isTransformationConditionMet(parent, builder)) {
        return true;
      }
      parent = parent.getParent();
    }
    return false;
  }

  private boolean isTypeToReplace(IType type) {
    return type.getName().equals("java.lang.Object") || isSnapshotType(type) || isParameterizedTypeToReplace(type);
  }

  private boolean isParameterizedTypeToReplace(IType type) {
    // Only one type parameter qualifies: List<snapshot.v1.X> matches, but a Map with two snapshot
    // parameters does not.
    return type.isParameterizedType() && type.getTypeParameters().length == 1
        && isTypeToReplace(type.getTypeParameters()[0]);
  }

  private boolean isSnapshotType(IType type) {
    return type.getName().startsWith("snapshot.v");
  }

  protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    ITypeLiteralExpression expression = (ITypeLiteralExpression) parsedElement;

    // Branch order matters. An is-check cannot be loosened by a rewrite, so the whole
    // is-expression is flagged for review instead.
    if (parsedElement.getParent() instanceof ITypeIsExpression) {
      builder
          .startChange()
          .suppress(new Suppression(GosuSpans.span(parsedElement.getParent()),
              "This expression may not work properly due to snapshot types upgrade. Please review."))
          .finish();
    } else if (parsedElement.getParent() instanceof INewExpression &&
        expression.getParent().getReturnType().isArray()) {
      // In an array creation, the element type literal is replaced by Object.
      builder.startChange()
          .transform(GosuSpans.span(parsedElement), "Object")
          .finish();
    } else if (parsedElement.getParent() instanceof ITypeAsExpression) {
      ITypeAsExpression typeAsExpression = (ITypeAsExpression) parsedElement.getParent();
      // Cast expression
      Span asExpressionSpan = GosuSpans.rightOf(GosuSpans.span(typeAsExpression.getLHS()), GosuSpans.span(typeAsExpression));
      builder.startChange()
          .transform(asExpressionSpan, "")
          .finish();
    } else if (expression.getType().getType().isParameterizedType()) {
      // If parameterized type is returned, we just remove model object. E.g., List<snapshot.v1.FixedParty> ->
      // List and SnapshotImpl<snapshot.v1.Claim> -> SnapshotImpl
      String rawType = usesUpgrader.renderType(expression.getType().getType().getGenericType().getName());
      builder.startChange().transform(GosuSpans.span(parsedElement), rawType).finish();
    } else {
      // Any remaining matching literal becomes the rendered name of dynamic.Dynamic.
      builder.startChange().transform(GosuSpans.span(parsedElement),
          usesUpgrader.renderType("dynamic.Dynamic")).finish();
    }
  }

  public void upgrade(PLXMLNode node, GosuHost host) {
    if (!isSnapshotPCFFile(host)) {
      return;
    }

    // Only attributes that PCFUtil treats as type references are rewritten. All others keep their
    // values.
    for (Map.Entry<String, String> attribute : node.getAttributes().entrySet()) {
      if (PCFUtil.isTypeRefAttribute(node, attribute.getKey())) {
        node.setAttributeValue(attribute.getKey(), upgradeType(attribute.getValue()));
      }
    }

  }

  private boolean isSnapshotPCFFile(GosuHost host) {
    return GosuHosts.containsPath(host, "/web/pcf/claim/snapshot/");
  }

  private String upgradeType(String typeName) {
    try {
      IGosuParser parser = GosuParserFactory.createParser(typeName);
      // Uses the PCF class map's uses so that short type names resolve as they do in PCF files.
      parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
      ITypeLiteralExpression typeLiteral = parser.parseTypeLiteral(null);

      // Seeded with the attribute text, so spans of the parsed literal index directly into it.
      TextTransformationBuilder builder = new TextTransformationBuilder(typeName);

      if (!isTransformationConditionMet(typeLiteral, builder)) {
        return typeName;
      }

      // A no-op uses upgrader stands in for a file's uses upgrader, since an attribute has no uses
      // section to update.
      transform(typeLiteral, builder, NoopUsesUpgrader.INSTANCE);

      // Applies the collected changes to the attribute text, producing the new value.
      return Transformations.reduce(builder.build());
    } catch (ParseResultsException e) {
      // leave attribute intact
      e.printStackTrace();
      // On a parse failure the attribute keeps its original value.
      return typeName;
    }
  }
}
