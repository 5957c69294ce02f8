/*
 * Upgrades the bytes of one PCF type's file. It parses the content into a fresh XML tree and
 * builds an XmlMapping from the type config's own nodes to the parsed nodes, so every edit lands
 * in the tree that is finally written. When the composite analyzer can upgrade Gosu, it rewrites
 * the code segment, the attribute expressions, the location constructor signatures and the
 * template panel bodies, in that order. Optional XML and PCF analyzers then run over the same
 * tree. Attribute expressions are found through the anonymous methods of the type's symbol scope,
 * and several private platform fields are read by reflection. Their cached method bodies and parse
 * trees are cleared just before writing.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFTypeParseResultsException;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.loader.PCFFileParser;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.listview.cell.SumValueWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.menus.MenuLinksWidgetConfig;
import com.elnovio.pl.web.navigation.ConstructorConfig;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.LocationRefElementConfig;
import com.elnovio.pl.web.navigation.LocationRefIteratorWidgetConfig;
import com.elnovio.pl.web.navigation.page.CodeConfig;
import com.elnovio.pl.web.schema.current.LocationEntryPointNode;
import com.elnovio.pl.web.schema.current.LocationGroupNode;
import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.widget.TemplateWidgetConfig;
import com.elnovio.upgrade.agent.base.analyzers.spi.PCFUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.gosu.GosuUpgradeUtil;
import com.elnovio.upgrade.agent.pcf.PCFAttributeDeclaration;
import com.elnovio.upgrade.agent.pcf.PCFUtil;
import com.elnovio.upgrade.agent.xml.XmlMapping;
import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.Span;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.exceptions.ParseIssue;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.statements.IBeanMethodCallStatement;
import gw.lang.parser.statements.IStatementList;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.reflect.IMetaType;
import gw.xml.IXMLNodeParserCallbacks;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;

/**
 * Gosu host for a PCF type: upgrades the Gosu code blocks, attribute expressions, location signatures
 * and template panels of the PCF file.
 */
public abstract class AbstractPCFGosuHost implements GosuHost {

  // Matches the names of header sort value attributes, which are stored in the 'sortBy' attribute.
  private static final Pattern HEADER_SORT_PATTERN = Pattern.compile("\\w+HeadersortValue_[0-9]");

  /**
   * Hosted type; getValidationError reads its validity and parse exception.
   */
  private final IPCFType _type;
  /**
   * Root config, cached once; its XML node anchors the mapping, and its symbol scope holds the
   * anonymous methods of every attribute expression.
   */
  private final PCFElementConfig _typeConfig;

  /**
   * Construct a pcf Gosu host.
   * @param type the PCF type to host
   */
  public AbstractPCFGosuHost(IPCFType type) {
    _type = type;
    _typeConfig = _type.getConfig();
  }

  @Override
  public File getSourceFile() {
    // parsePCF also passes this file's absolute path to the parser as the location of the content.
    return _typeConfig.getFileAndLineNumber().getFile();
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public String getName() {
    // An id of "Foo" gives "pcf.Foo", which toString also returns.
    return "pcf." + _typeConfig.getId();
  }

  @Override
  final public String getValidationError() {
    // A null result means the type is valid.
    if (_type.isValid()) {
      return null;
    }

    PCFTypeParseResultsException parseResultsException = _type.getParseResultsException();
    // If building the exception message itself fails, the parse issues are joined one per line,
    // with newlines only between them.
    try {
      return parseResultsException.getMessage();
    } catch (Exception e) {
      // fall back to joining the individual parse issues
      StringBuilder message = new StringBuilder();
      for (ParseIssue parseIssue : parseResultsException.getParseIssues()) {
        if (message.length() != 0) {
          message.append('\n');
        }
        message.append(parseIssue.toString());
      }
      return message.toString();
    }
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    // Returns the input array as it is, without parsing it.
    if (_typeConfig.isModalBaseClass()
        ) {
      return content; // modal base classes are left unchanged
    }

    // The given bytes are parsed again rather than reusing the config's node, so the config tree
    // is only read and all writes go to this new tree.
    PLXMLNode realRoot = parsePCF(content);
    PLXMLNode typeConfigNode = _typeConfig.getXMLNode();
    // Locates the parsed counterpart of the config's top node; the mapping from that pair
    // translates any config node into its parsed node.
    PLXMLNode realTopNode = PCFUtil.findTopNode(realRoot, typeConfigNode);

    XmlMapping mapping = new XmlMapping(realTopNode, typeConfigNode);

    // The Gosu steps run in a fixed order and each writes text into mapped nodes; constructor
    // signatures exist only on locations.
    if (analyzer.canUpgradeGosu()) {
      upgradeCodeBlock(analyzer, mapping);
      upgradeAttributes(analyzer, mapping);
      if (_typeConfig instanceof LocationConfig) {
        upgradeConstructors((LocationConfig) _typeConfig, analyzer, mapping);
      }
      upgradeTemplatePanels(_typeConfig, analyzer, mapping);
    }

    // Each as...Analyzer call returns null when the composite has no analyzer of that kind, and
    // that pass is skipped.
    XMLUpgradeAnalyzer xmlAnalyzer = analyzer.asXMLAnalyzer();
    if (xmlAnalyzer != null) {
      XmlUtil.upgradeRecursive(xmlAnalyzer, realTopNode, this);
    }

    PCFUpgradeAnalyzer pcfAnalyzer = analyzer.asPCFAnalyzer();
    if (pcfAnalyzer != null) {
      upgradeRecursive(pcfAnalyzer, _typeConfig, mapping);
    }

    // Must come after every step that reads an anonymous method's body copy, since it nulls that
    // field.
    cleanupAllAnonymousMethods();

    // The writer gets both the edited tree and the original bytes.
    return XmlUtil.write(realRoot, content, this);
  }

  private PCFNode parsePCF(byte[] content) throws Exception {
    // Delegates to the PCF node factory; an element that factory rejects with
    // IllegalArgumentException becomes a plain PLXMLNode, so parsing goes on.
    PLXMLParser parser = new PLXMLParser(new XMLNodeFactory() {
      XMLNodeFactory _factory = PCFFileParser.getXmlNodeFactory();

      public IXMLNodeParserCallbacks createNode(QName qName,
                                                IXMLNodeParserCallbacks ixmlNodeParserCallbacks,
                                                Attributes attributes) {
        try {
          return _factory.createNode(qName, ixmlNodeParserCallbacks, attributes);
        } catch (IllegalArgumentException e) {
          return new PLXMLNode(qName);
        }
      }
    });
    return (PCFNode) parser.parseInputStream(new ByteArrayInputStream(content), getSourceFile().getAbsolutePath(), true, null);
  }

  private void upgradeConstructors(LocationConfig config, CompositeAnalyzer analyzer, XmlMapping mapping) throws Exception {
    for (ConstructorConfig ctor : config.getConstructors()) {
      // Constructors without an XML node are skipped; for the others, the signature attribute of
      // the mapped node is replaced by its upgraded form.
      if (ctor.getXMLNode() != null) {
        PLXMLNode realNode = mapping.get(ctor.getXMLNode());
        String upgraded = PCFUtil.upgradeLocationSignature(realNode.getAttributeValue(LocationEntryPointNode.SIGNATURE), analyzer, this);
        realNode.setAttributeValue(LocationEntryPointNode.SIGNATURE, upgraded);
      }
    }
  }

  private void upgradeRecursive(PCFUpgradeAnalyzer analyzer, PCFElementConfig config, XmlMapping mapping) {
    // A config that shares its parent's XML node is skipped, so the analyzer sees each node once,
    // under its outermost config; its children are still visited.
    if (config.getXMLNode() != null && (config.getParent() == null || config.getParent().getXMLNode() != config.getXMLNode())) {
      PLXMLNode realNode = mapping.get(config.getXMLNode());
      analyzer.upgrade(config, realNode);
    }
    // Walks the extended child list, which also covers custom child configs and constructors.
    for (PCFElementConfig child : getChildren(config)) {
      upgradeRecursive(analyzer, child, mapping);
    }
  }

  private void upgradeCodeBlock(CompositeAnalyzer analyzer, XmlMapping mapping) {
    CodeConfig codeBlock = null;
    // Only section widgets and locations carry a code segment; other types leave codeBlock null
    // and nothing changes.
    if (_typeConfig instanceof SectionWidgetConfig) {
      codeBlock = ((SectionWidgetConfig)_typeConfig).getCodeSegment();
    } else if (_typeConfig instanceof LocationConfig) {
      codeBlock = ((LocationConfig) _typeConfig).getCodeSegment();
    }
    if (codeBlock != null) {
      // The body is reparsed in the type's symbol scope; a null result leaves the node text
      // untouched.
      IParsedElement codeBlockType = PCFUtil.reparseCodeBlock(_typeConfig.getSymbolScope(), null, codeBlock.getBodyText());

      if (codeBlockType != null) {
        String upgraded = GosuUpgradeUtil.normalizeAndUpgrade(analyzer, this, codeBlock.getBodyText(), codeBlockType);
        PLXMLNode realNode = mapping.get(codeBlock.getXMLNode());
        realNode.setText(upgraded);
      }
    }
  }

  private void upgradeTemplatePanels(PCFElementConfig config, CompositeAnalyzer analyzer, XmlMapping mapping) {
    // Recursion stops at a template widget, so configs nested inside a template are not searched.
    if (config instanceof TemplateWidgetConfig) {
      TemplateWidgetConfig templateWidgetConfig = (TemplateWidgetConfig) config;
      ITemplateGenerator templateGenerator = templateWidgetConfig.getTemplate();
      String bodyText = ((TemplateWidgetConfig) config).getBodyText();

      templateGenerator.getTemplateSyntaxProblems();

      // An invalid template is not rewritten; a hint covers the whole body instead, so a
      // 40-character body gives Span(0, 40).
      if (templateGenerator.isValid()) {
        PLXMLNode realNode = mapping.get(config.getXMLNode());
        String upgraded = GosuTemplateUpgradeUtil.upgradeTemplate(this, bodyText, templateGenerator, analyzer);
        realNode.setText(upgraded);
      } else {
        analyzer.getHints().hint("This TemplatePanel is too complex to upgrade automatically."
            , bodyText
            , new Span(0, bodyText.length()));
      }
    } else {
      for (PCFElementConfig childConfig : getChildren(config)) {
        upgradeTemplatePanels(childConfig, analyzer, mapping);
      }
    }
  }

  private void upgradeAttributes(CompositeAnalyzer analyzer, XmlMapping mapping) {
    // All keys are collected before any rewrite, so at most one method per node and attribute is
    // upgraded.
    Map<AttributeKey, AnonymousMethod> methods = collectAttributeExpressions();
      for (Map.Entry<AttributeKey, AnonymousMethod> entry : methods.entrySet()) {
        upgradeAttributeExpression(analyzer, mapping, entry.getKey(), entry.getValue());
      }
  }

  private void upgradeAttributeExpression(final CompositeAnalyzer analyzer,
                                          final XmlMapping mapping,
                                          final AttributeKey attributeKey,
                                          final AnonymousMethod method) {
    // Keys whose node has no counterpart in the parsed tree are skipped.
    PLXMLNode realNode = mapping.getNullable(attributeKey.getNode());
    if (realNode == null) {
      return;
    }

    AttributeExpression expr = getExpression(method);

    String upgraded;
    String value = attributeKey.getValue();
    // A locationRef value is a call whose argument list alone is upgraded, with the call prefix
    // rebuilt from the parse tree.
    if (isLocationRefAttribute(attributeKey)) {
      upgraded = upgradeLocationAttribute(analyzer, expr._parsedElement, value);
    } else {
      upgraded = GosuUpgradeUtil.normalizeAndUpgrade(analyzer, this, value, expr);
    }

    // Writes under the real XML attribute name from the key, not the Gosu property name.
    realNode.setAttributeValue(attributeKey.getAttributeName(), upgraded);
  }

  /**
   * Returns the parsed attribute expression of the given anonymous method.
   *
   * @param method the anonymous method generated for a PCF attribute
   * @return the attribute expression
   */
  protected abstract AttributeExpression getExpression(AnonymousMethod method);

  /**
   * Maps each upgradable attribute of the PCF file to the anonymous method that holds its expression.
   *
   * @return the attribute methods keyed by node and attribute name
   */
  private Map<AttributeKey, AnonymousMethod> collectAttributeExpressions() {
    // Keys compare by node and attribute name, so a second method for the same slot competes
    // through overridesExisting.
    Map<AttributeKey, AnonymousMethod> methods = new HashMap<AttributeKey, AnonymousMethod>();
    List<AnonymousMethod> allMethods = getAllAnonymousMethods();
    Set<PLXMLNode> usedLocationRefNodes = new HashSet<PLXMLNode>();
    for (AnonymousMethod method : allMethods) {
      // Methods without an attribute name hold no attribute expression.
      if (method.getAttributeName() == null) {
        continue;
      }

      // Sum value widgets resolve to their cell config, whose node carries the attribute.
      PLXMLNode pcfNode = getRealConfig(method).getXMLNode();

      if (pcfNode == null) {
        continue;
      }

      // The XML attribute name can differ from the method's property name.
      String realAttributeName = getRealAttributeName(method);

      // The elementType attribute of a TreeView element is never upgraded.
      if (isTreeViewElementTypeAttribute(pcfNode, realAttributeName)) {
        continue;
      }

      PLXMLNode nodeWithAttribute = null;
      // The attribute is taken from the config's own node when that node has it; otherwise, under
      // a location group, it is searched for in a location ref node.
      if (hasAttribute(pcfNode, realAttributeName)) {
        nodeWithAttribute = pcfNode;
      } else if (pcfNode instanceof LocationGroupNode) {
        nodeWithAttribute = findNodeWithAttribute(method, usedLocationRefNodes);
        // Recording each node found keeps two methods with the same body from mapping to the same
        // location ref node; the first in list order takes it.
        usedLocationRefNodes.add(nodeWithAttribute);
      }

      if (nodeWithAttribute == null) {
        continue;
      }
      
      AttributeKey key = new AttributeKey(nodeWithAttribute, realAttributeName);
      // Plain true or false values, in any case such as "TRUE", need no upgrade.
      if (shouldIgnoreKey(key)) {
        continue;
      }
      if (overridesExisting(methods.get(key), method)) {
        methods.put(key, method);
      }
    }

    return methods;
  }

  private List<AnonymousMethod> getAllAnonymousMethods() {
    return  PCFUtil.extractAnonymousMethods(_typeConfig.getSymbolScope());
  }

  private void cleanupAllAnonymousMethods() {
    // Nulls each method's body copy and, when an executable is present, calls its
    // clearParseTreeInformation.
    for (AnonymousMethod anonymousMethod : getAllAnonymousMethods()) {
      // Drop the cached method source and the parse tree information held by the anonymous methods.
      Reflection.writeFieldToSelf(anonymousMethod, "methodBodyCopy", null);

      Object executable = Reflection.readField(anonymousMethod, "_executable");
      if (executable != null) {
        Reflection.invoke(executable, "clearParseTreeInformation", Void.class);
      }

    }
  }

  /**
   * Only menu items are resolved. The search covers the children of the parent of the enclosing
   * MenuLinks widget, and the location refs inside iterator entries. It returns the first unused
   * node whose attribute value equals the method body exactly, or null.
   */
  private PLXMLNode findNodeWithAttribute(AnonymousMethod method, Set<PLXMLNode> usedNodes) {
    PCFElementConfig config = Reflection.readField(method, "_config", PCFElementConfig.class);
    if (!(config instanceof MenuItemWidgetConfig)) {
      return null;
    }

    String methodBody = Reflection.readField(method, "methodBodyCopy", String.class);
    PCFElementConfig parent = getUltimateParentForLocationRefs(config);
    for (PCFElementConfig childConfig : getChildren(parent)) {
      if (childConfig instanceof LocationRefElementConfig) {
        LocationRefElementConfig refElementConfig = (LocationRefElementConfig) childConfig;

        if (isRelevantNode(method, methodBody, refElementConfig.getXMLNode()) && !usedNodes.contains(childConfig.getXMLNode())) {
          return childConfig.getXMLNode();
        }
      } else if (childConfig instanceof LocationRefIteratorWidgetConfig) {
        LocationRefIteratorWidgetConfig refIteratorWidgetConfig = (LocationRefIteratorWidgetConfig) childConfig;
        for (PCFElementConfig elementConfig : getChildren(refIteratorWidgetConfig.getEntryConfig())) {
          if (elementConfig instanceof LocationRefElementConfig) {
            PLXMLNode relevantChildrenNode = elementConfig.getXMLNode();
            if (relevantChildrenNode != null && isRelevantNode(method, methodBody, relevantChildrenNode)
                && !usedNodes.contains(relevantChildrenNode)) {
              return relevantChildrenNode;
            }
          }
        }
      }
    }

    return null;
  }

  private Iterable<PCFElementConfig> getChildren(PCFElementConfig config) {
    // Built as a new list, so the custom child configs and constructors appended below do not
    // reach the config's own child list.
    List<PCFElementConfig> children = new ArrayList<PCFElementConfig>(config.getChildren());
    if (config instanceof ProvidesCustomConfigs) {
      ProvidesCustomConfigs customConfig = (ProvidesCustomConfigs) config;
      children.addAll(customConfig.getCustomChildConfigs());
    }

    if (config instanceof LocationConfig) {
      LocationConfig locationGroup = (LocationConfig) config;
      children.addAll(locationGroup.getConstructors());
    }
    return children;
  }

  /**
   * Climbs parents until a MenuLinks widget and returns that widget's parent, the level where its
   * sibling location refs sit.
   */
  private PCFElementConfig getUltimateParentForLocationRefs(PCFElementConfig config) {
    while (!(config instanceof MenuLinksWidgetConfig)) {
      config = config.getParent();
    }
    return config.getParent();
  }

  private boolean isRelevantNode(AnonymousMethod method, String methodBody, PLXMLNode plxmlNode) {
    // A node without the attribute yields null here, which never equals the body.
    String value = (String) plxmlNode.getAttributes().get(method.getAttributeName());
    return methodBody.equals(value);
  }

  private boolean hasAttribute(PLXMLNode pcfNode, String attributeName) {
    return pcfNode.getAttributes().containsKey(attributeName);
  }

  private boolean shouldIgnoreKey(AttributeKey key) {
    String expression = key.getValue();
    return expression != null && (expression.equalsIgnoreCase("true") || expression.equalsIgnoreCase("false"));
  }

  /**
   * Walks up from the current method's real config. If it meets the existing method's config (the
   * same config or an ancestor), the existing entry stays. So with existing from A and current
   * from A's child B, the walk visits B then A and returns false. Methods from unrelated configs
   * replace the entry.
   */
  private boolean overridesExisting(AnonymousMethod existing, AnonymousMethod current) {
    if (existing == null) {
      return true;
    }

    PCFElementConfig existingConfig = getRealConfig(existing);
    for (PCFElementConfig config = getRealConfig(current); config != null; config = config.getParent()) {
      if (config == existingConfig) {
        return false;
      }
    }
    return true;
  }

  /**
   * Maps a Gosu property name to the attribute name used in the PCF XML.
   */
  private String getRealAttributeName(AnonymousMethod method) {
    String attributeName = method.getAttributeName();
    if (attributeName == null) {
      return null;
    }

    if ("format".equals(attributeName)) {
      // в этом случае нужно отличить обычное значение формата от формата элемента суммы.
      PCFElementConfig config = getConfig(method);
      // Checks the raw config, not the resolved cell, so the format of a sum value widget becomes
      // "footerSumFormat".
      if (config instanceof SumValueWidgetConfig) {
        return "footerSumFormat";
      }
    } else if ("onStartEditing".equals(attributeName)) {
      // Имя XML атрибута отличается от имени Gosu свойства:
      // атрибут "onStartEditing" фактически "startEditing".
      return "startEditing";
    } else if ("toolTip".equals(attributeName)) {
      return "tooltip";
    } else if ("visible".equals(attributeName)) {
      PCFElementConfig realConfig = getRealConfig(method);

      // Visibility of a value widget placed directly in a cell is stored as "valueVisible".
      if ((realConfig instanceof ValueWidgetConfig) && (realConfig.getParent() instanceof CellWidgetConfig)) {
        return "valueVisible";
      }
    } else if (HEADER_SORT_PATTERN.matcher(attributeName).matches()) {
      // header sort value attributes are stored as 'sortBy'
      return "sortBy";
    }

    return attributeName;
  }

  private boolean isLocationRefAttribute(AttributeKey attribute) {
    // The declaration is looked up by the node's class and the attribute name; only those of
    // subtype "locationRef" count.
    XMLAttributeDeclaration<?> decl = PCFAttributeDeclaration.findAttributeDeclaration(attribute.getNode().getClass(), attribute.getAttributeName());
    return decl != null && "locationRef".equals(decl.getSubType());
  }

  private boolean isTreeViewElementTypeAttribute(PLXMLNode node, String attribute) {
    // The element name must match "TreeView" exactly.
    return node.getElementName().equals("TreeView") && attribute.equals("elementType");
  }

  /**
   * finds the position of the location arguments "(x,y,z)" in a "def" attribute value
   *
   * @return the index of the opening parenthesis
   */
  private int calcLocationArgumentsPosition(final String value) {
    // Returns the first '(', so "Foo(a, b)" gives 3.
    int pos = value.indexOf("(");
    if (pos == -1) {
      throw new IllegalStateException("Arguments list not found in given 'def' attribute value.");
    }
    return pos;
  }

  protected String upgradeLocationAttribute(CompositeAnalyzer analyzer, IParsedElement expr, String value) {
    // A statement list is reduced to its first statement, and an implicit type-as expression to
    // its left side.
    if (expr instanceof IStatementList) {
      expr = ((IStatementList) expr).getStatements()[0];
    }

    if (expr instanceof IImplicitTypeAsExpression) {
      expr = ((IImplicitTypeAsExpression) expr).getLHS();
    }

    // A bare method call statement is written with a "(def as Type)." prefix; otherwise the call
    // is static on the meta type's type.
    boolean ctorKind = expr instanceof IBeanMethodCallStatement;

    IBeanMethodCallExpression beanMethodCall = (ctorKind)
        ? ((IBeanMethodCallStatement) expr).getBeanMethodCall()
        : (IBeanMethodCallExpression) expr;

    String methodName = beanMethodCall.getMemberName();

    String prefix;
    if (ctorKind) {
      prefix = "(def as " + beanMethodCall.getRootExpression().getType().getName() + ")." + methodName;
    } else {
      IMetaType type = (IMetaType) beanMethodCall.getRootExpression().getType();
      prefix = type.getType().getName() + "." + methodName;
    }

    int pos = calcLocationArgumentsPosition(value);
    // Pads the value with X characters so its '(' lands at the index it has after the prefix, the
    // layout of the prefixed form. With prefix "MyPage.go" (9 characters) and value "go(x)" (pos
    // 2), seven X's put '(' at index 9. The same seven characters are cut from the result.
    int prefixSize = prefix.length() - pos;
    String prefixedValue = StringUtils.repeat("X", prefixSize) + value;

    String upgraded = GosuUpgradeUtil.normalizeAndUpgrade(analyzer, this, prefixedValue, beanMethodCall.getArgs());
    return upgraded.substring(prefixSize);
  }

  private PCFElementConfig getRealConfig(AnonymousMethod method) {
    // Sum value widgets are replaced by their cell config; any other config is returned as read.
    PCFElementConfig config = getConfig(method);
    if (config instanceof SumValueWidgetConfig) {
      config = realConfig((SumValueWidgetConfig) config);
    }
    return config;
  }

  private PCFElementConfig getConfig(AnonymousMethod method) {
    try {
      // Reads the private _config field; a missing field or a denied access becomes an
      // IllegalStateException.
      Field field = AnonymousMethod.class.getDeclaredField("_config");
      field.setAccessible(true);
      return (PCFElementConfig) field.get(method);
    } catch (NoSuchFieldException e) {
      throw new IllegalStateException(e);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Resolves a sum value widget to the cell config held in its private _cellConfig field;
   * subclasses may override it.
   */
  protected PCFElementConfig realConfig(SumValueWidgetConfig config) {
    return Reflection.readField(config, "_cellConfig", CellWidgetConfig.class);
  }

  /**
   * Map key naming one attribute slot; equals and hashCode both use the node and the attribute
   * name.
   */
  private final static class AttributeKey {
    private final PLXMLNode _node;
    private final String _attributeName;

    private AttributeKey(PLXMLNode node, String attributeName) {
      _node = node;
      _attributeName = attributeName;
    }

    private PLXMLNode getNode() {
      return _node;
    }

    private String getAttributeName() {
      return _attributeName;
    }

    private String getValue() {
      // Reads the attribute live from the node it holds, which is a config node, not its parsed
      // counterpart.
      return _node.getAttributeValue(_attributeName);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      AttributeKey attributeKey = (AttributeKey) o;

      return _attributeName.equals(attributeKey._attributeName) && _node.equals(attributeKey._node);

    }

    @Override
    public int hashCode() {
      int result = _node.hashCode();
      result = 31 * result + _attributeName.hashCode();
      return result;
    }

    @Override
    public String toString() {
      return String.format("'%s' node '%s' attribute", _node, _attributeName);
    }
  }
}
