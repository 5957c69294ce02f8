/*
 * Rewrites type references through one subclass hook, upgradeTypeExpression, in two places: Gosu
 * source and the type-reference attributes of PCF XML nodes. In Gosu, the traversal passes every
 * type literal to the hook. In XML, each type-reference attribute value is parsed as a standalone
 * type literal with the PCF type uses map. It is then rewritten on a text builder with a no-op
 * uses upgrader, and the result is written back into the attribute. The inner Helper gives
 * subclasses a guarded replacement of a bare built-in type name.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.web.config.PCFClassMapImpl;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.NoopUsesUpgrader;
import com.elnovio.upgrade.agent.pcf.PCFUtil;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TextTransformationBuilder;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.text.Transformations;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.reflect.IType;
import gw.xml.parser2.PLXMLNode;

import java.util.Map;

public abstract class AbstractTypesAnalyzer extends TraversingGosuUpgradeAnalyzer implements XMLUpgradeAnalyzer {
  /**
   * Removes array levels recursively, then replaces a parameterized type with its generic type.
   * For example, List<String>[][] becomes the generic List type. A plain type is returned
   * unchanged.
   */
  private IType rawComponentType(IType type) {
    return type.isArray() ? rawComponentType(type.getComponentType())
        : type.isParameterizedType() ? type.getGenericType() : type;
  }

  protected abstract void upgradeTypeExpression(TransformationBuilder builder, UsesUpgrader usesUpgrader, ITypeLiteralExpression typeExpression);

  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    return parsedElement instanceof ITypeLiteralExpression;
  }

  @Override
  protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    ITypeLiteralExpression typeExpr = (ITypeLiteralExpression) parsedElement;
    upgradeTypeExpression(builder, usesUpgrader, typeExpr);
  }

  @Override
  public void upgrade(PLXMLNode node, GosuHost host) {
    for ( Map.Entry<String, String> attribute : node.getAttributes().entrySet() ) {
      // Only attributes that PCFUtil reports as type references are rewritten. Every other
      // attribute value is left as it is.
      if (PCFUtil.isTypeRefAttribute(node, attribute.getKey())) {
        node.setAttributeValue(attribute.getKey(), upgradeType(attribute.getValue()));
      }
    }
  }

  /**
   * If parsing fails, the stack trace is printed and the attribute keeps its original value.
   */
  private String upgradeType(String typeName) {
    try {
      IGosuParser parser = GosuParserFactory.createParser(typeName);
      parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());

      ITypeLiteralExpression typeLiteral = parser.parseTypeLiteral(null);

      TextTransformationBuilder builder = new TextTransformationBuilder(typeName);
      upgradeTypeExpression(builder, NoopUsesUpgrader.INSTANCE, typeLiteral);

      // Transformations.reduce builds the new attribute text from the changes the hook recorded on
      // the builder.
      return Transformations.reduce(builder.build());
    } catch (ParseResultsException e) {
      e.printStackTrace();
      return typeName;
    }
  }

  /**
   * Ties one type literal to the builder and uses upgrader that its replacement must go through.
   */
  protected class Helper {
    private final ITypeLiteralExpression _expression;
    private final TransformationBuilder _builder;
    private final UsesUpgrader _usesUpgrader;

    protected Helper(ITypeLiteralExpression expression, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
      _expression = expression;
      _builder = builder;
      _usesUpgrader = usesUpgrader;
    }

    /**
     * Replaces the type name only if all four checks hold. A component span must be found. The
     * literal must have no package qualifier. The source text must spell exactly builtinType. The
     * resolved type, with arrays and type arguments removed, must equal realComponentType. So a
     * name that resolves elsewhere, or that is written with its package, is left unchanged.
     */
    protected void transform(IType realComponentType, String builtinType, String replacement) {
      IType type = _expression.getType().getType();
      String text = _builder.getText();
      Span typeNameSpan = GosuSpans.componentType(_expression, text);

      if (typeNameSpan != null
          && _expression.getPackageExpression() == null
          && builtinType.equals(typeNameSpan.substringOf(text))
          && realComponentType.equals(rawComponentType(type))) {
        ChangeBuilder changeBuilder = _builder.startChange();
        // The replacement goes through the uses upgrader rather than being written as raw text.
        changeBuilder.transform(typeNameSpan, _usesUpgrader.renderType(replacement));

        if (builtinType.equals("Array")) {
          // the replaced "Array" type needs array brackets appended after the type literal
          changeBuilder.append(GosuSpans.arrayTypeLiteralSpan(_expression), "[]");
        }

        changeBuilder.finish();
      }
    }
  }
}
