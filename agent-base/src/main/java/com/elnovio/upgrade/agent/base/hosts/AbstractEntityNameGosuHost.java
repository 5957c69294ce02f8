/*
 * Upgrades the entityName XML for one entity. It parses the given bytes into an XML tree and maps
 * the entity node model onto its XML nodes. It then runs the XML analyzer over the whole tree, if
 * one exists, and afterwards upgrades each displayName Gosu block. Each result is written into the
 * matching XML node's text. Finally the tree is serialized against the original content.
 * Subclasses supply the parsed Gosu element and the DisplayName for each display-name type.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.system.entity.displayName.DisplayName;
import com.elnovio.pl.system.entity.displayName.DisplayNameNode;
import com.elnovio.pl.system.entity.displayName.DisplayNamesParser;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.entity.displayName.EntityNode;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.GosuUpgradeUtil;
import com.elnovio.upgrade.agent.xml.XmlMapping;
import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.Span;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.parser.statements.IReturnStatement;
import gw.xml.parser2.PLXMLNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * EntityName representation of a Gosu MethodElement.
 */
public abstract class AbstractEntityNameGosuHost implements GosuHost {

  protected final EntityNode _node;
  protected final Entity _entity;

  protected AbstractEntityNameGosuHost(final EntityNode node, final Entity entity) {
    _node = node;
    _entity = entity;
  }

  public byte[] upgrade(final CompositeAnalyzer analyzer, final byte[] content) throws Exception {
    final PLXMLNode realRoot = parseEntityNode(content);
    // The mapping pairs each node of _node with its counterpart in the freshly parsed tree, so
    // upgraded text lands in the tree that gets written.
    final XmlMapping mapping = new XmlMapping(realRoot, _node);
    final XMLUpgradeAnalyzer xmlAnalyzer = analyzer.asXMLAnalyzer();
    if (xmlAnalyzer != null) {
      // XML-level changes are applied before the Gosu pass, which then sets text on nodes of the
      // same tree.
      XmlUtil.upgradeRecursive(xmlAnalyzer, realRoot, this);
    }
    if (analyzer.canUpgradeGosu()) {
      upgradeDisplayNameCodeBlocks(analyzer, mapping);
    }
    return XmlUtil.write(realRoot, content, this);
  }

  /**
   * Upgrade all displayName entries and write the upgraded text back into
   * the matching XML nodes.
   */
  private void upgradeDisplayNameCodeBlocks(final CompositeAnalyzer analyzer, final XmlMapping mapping) {
    for (final DisplayNameNode displayNameNode : _node.getDisplayNames()) {
      final PLXMLNode realNode = mapping.get(displayNameNode);
      final DisplayName displayName = getDisplayName(displayNameNode.getType());
      // The text actually compiled is read from the private methodBodyCopy field. Together with
      // the approximate span of the return expression, it lets the upgrade line up the node text
      // with the parsed element.
      final String realText = Reflection.readField(displayName, "methodBodyCopy", String.class);
      final IParsedElement rootParsedElement = getParsedElement(displayName).findRootParsedElement();
      final IExpression returnExpression = findDisplayNameReturnExpression(rootParsedElement);
      // If no displayName function or return statement is found, the span is null.
      final Span approximateTextSpan = returnExpression == null ? null : GosuSpans.span(returnExpression);
      final String text = displayNameNode.getText();
      final String upgraded = GosuUpgradeUtil.normalizeAndUpgrade(analyzer, this, text, realText, approximateTextSpan, false, rootParsedElement);
      realNode.setText(upgraded);
    }
  }

  private static IExpression findDisplayNameReturnExpression(final IParsedElement rootParsedElement) {
    final List<IFunctionStatement> functionStatements = new ArrayList<IFunctionStatement>();
    rootParsedElement.getContainedParsedElementsByType(IFunctionStatement.class, functionStatements);
    IFunctionStatement displayNameFunction = null;
    for (IFunctionStatement functionStatement : functionStatements) {
      // The first function named exactly "displayName" is used, and later ones are ignored.
      if (functionStatement.getFunctionName().equals("displayName")) {
        displayNameFunction = functionStatement;
        break;
      }
    }
    if (displayNameFunction == null)
      return null;
    final List<IReturnStatement> returnStatements = new ArrayList<IReturnStatement>();
    displayNameFunction.getContainedParsedElementsByType(IReturnStatement.class, returnStatements);
    if (returnStatements.isEmpty())
      return null;
    // Only the first return statement found is used. Null is returned when the function has no
    // return.
    return returnStatements.get(0).getValue();
  }

  protected EntityNode parseEntityNode(final byte[] content) {
    return DisplayNamesParser.parseEntity(new ByteArrayInputStream(content));
  }


  protected abstract IParsedElement getParsedElement(DisplayName displayName);

  protected abstract DisplayName getDisplayName(String type);

  public File getSourceFile() {
    return _node.getLocation().getFile();
  }

  public String getName() {
    // An entity named Contact gives the host name displayname.Contact.
    return "displayname." + _node.getName();
  }

}
