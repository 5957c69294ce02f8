/*
 * Parses product-model XML bytes into a ProductModelNode tree, rewrites the Gosu scripts stored in
 * fields of an already-loaded product-model object tree into that parsed tree, runs the XML
 * analyzers, and writes the result back out. Subclasses supply the object type T and say how to
 * list every object under the root, how to read a field's script text, and how to reach an
 * object's XML node. XmlMapping links each object's node to the matching node of the freshly
 * parsed tree, so edits land in the tree that is written. For each object a Helper picks a symbol
 * set by the object's type, parses the field's script with it, and stores the upgraded text in the
 * child element named after the field. Script upgrades run before the XML analyzer pass, so that
 * pass sees text that has already been rewritten.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pc.domain.policy.period.PolicyPeriod;
import com.elnovio.pc.domain.productmodel.AvailabilitySymbolSetProvider;
import com.elnovio.pc.domain.productmodel.EventsSymbolSetProvider;
import com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelNode;
import com.elnovio.pl.domain.question.tl.QuestionSetType;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.gosu.GosuUpgradeUtil;
import com.elnovio.upgrade.agent.xml.XmlMapping;
import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.api.productmodel.Offering;
import gw.api.productmodel.QuestionSet;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.IStatement;
import gw.lang.parser.ISymbol;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

abstract public class AbstractProductModelGosuHost<T> implements GosuHost {
  /**
   * Root of the loaded product model: its XML node anchors the mapping, and getAllObjects walks
   * from it.
   */
  protected final T _pmRoot;

  public AbstractProductModelGosuHost(final T pmRoot) {
    _pmRoot = pmRoot;
  }

  @Override
  public final byte[] upgrade(final CompositeAnalyzer analyzer, final byte[] content) throws Exception {
    // ProductModelXMLNodeFactory makes every element a ProductModelNode, so the cast holds; this
    // parsed tree is the one edited and written, not the nodes held by the objects.
    final PLXMLNode realTopNode = ((ProductModelNode) createParser().parseInputStream(new ByteArrayInputStream(content), null)).getXMLNode();
    // Pairs the object tree's XML with the parsed tree starting from both roots, so a lookup by an
    // object's node yields the node to edit.
    final XmlMapping mapping = new XmlMapping(realTopNode, getXMLNode(_pmRoot));

    // With no Gosu or expression analyzers the script pass is skipped entirely and only the XML
    // pass can change the output.
    if (analyzer.canUpgradeGosu()) {
      final List<T> objects = getAllObjects(_pmRoot);
      for (final T obj : objects) {
        // Each object gets its own Helper bound to its mapped node, so edits for one object touch
        // only that node's children.
        final PLXMLNode node = mapping.get(getXMLNode(obj));
        final Helper helper = new Helper(obj, node, analyzer);

        upgrade(helper);
      }
    }

    // Runs after the script edits, over the whole parsed tree.
    XMLUpgradeAnalyzer xmlAnalyzer = analyzer.asXMLAnalyzer();
    if (xmlAnalyzer != null) {
      XmlUtil.upgradeRecursive(xmlAnalyzer, realTopNode, this);
    }

    // The original bytes go along with the edited tree so the writer can work from the source
    // text.
    return XmlUtil.write(realTopNode, content, this);
  }

  /**
   * Default fields: one availability script and two event scripts. Overrides can add or drop
   * fields, and each Helper call silently does nothing when the object lacks the symbol set or the
   * field text.
   */
  protected void upgrade(final Helper helper) throws Exception {
    helper.upgradeAvailabilityScript("AvailabilityScript");
    helper.upgradeEventScript("OnRemovalScript");
    helper.upgradeEventScript("InitializeScript");
  }

  /**
   * Returns the raw script text of the field, or null when there is none; null makes upgradeScript
   * skip the field.
   */
  protected abstract String getFieldValue(final T pmObject, final String fieldName);

  /**
   * Every object returned is looked up in the mapping and upgraded, so objects left out keep their
   * scripts unchanged.
   */
  protected abstract List<T> getAllObjects(final T pmRoot);

  protected abstract PLXMLNode getXMLNode(final T pmTree);

  /**
   * Helps upgrading Gosu expressions in product model fields.
   */
  protected class Helper {
    private final T _pmObject;
    private final PLXMLNode _node;
    private final CompositeAnalyzer _analyzer;

    public Helper(final T pmObject, final PLXMLNode node, final CompositeAnalyzer analyzer) {
      _pmObject = pmObject;
      _node = node;
      _analyzer = analyzer;
    }

    /**
     * Upgrades availability script predicate.
     */
    public void upgradeAvailabilityScript(final String fieldName) throws ParseResultsException {
      final SymbolSet symbols = extractAvailabilitySymbolsSet();

      if (symbols != null) {
        upgradeScript(fieldName, symbols);
      }
    }

    /**
     * Cases are tried in order (provider interface, then Offering, then QuestionSet), so an object
     * matching several uses the first. Any other type returns null and gets no availability
     * upgrade.
     */
    private SymbolSet extractAvailabilitySymbolsSet() {
      if (_pmObject instanceof AvailabilitySymbolSetProvider) {
        return ((AvailabilitySymbolSetProvider) _pmObject).makeEmptyAvailabilitySymbolSet();
      }
      if (_pmObject instanceof Offering) {
        // Calls the static makeAvailabilitySymbolSet(PolicyPeriod) on the object's runtime class,
        // passing null as the period.
        return Reflection.invokeStatic(_pmObject.getClass(), "makeAvailabilitySymbolSet", SymbolSet.class, PolicyPeriod.class, null);
      }
      if (_pmObject instanceof QuestionSet) {
        final QuestionSet questionSet = (QuestionSet)_pmObject;
        // The symbol set depends on the question set's own type, read from the object.
        return Reflection.invokeStatic(QuestionSet.class, "getEmptySymbolSetForQuestionSetType", SymbolSet.class, QuestionSetType.class, questionSet.getQuestionSetType());
      }
      return null;
    }

    /**
     * Upgrades predicate of an event script.
     */
    public void upgradeEventScript(final String fieldName) throws ParseResultsException {
      // Objects that do not implement EventsSymbolSetProvider have no event-script upgrade.
      if (_pmObject instanceof EventsSymbolSetProvider) {
        upgradeScript(fieldName, ((EventsSymbolSetProvider) _pmObject).makeEmptyEventsSymbolSet());
      }
    }

    /**
     * Upgrades the script stored in a field.
     *
     * @param fieldName field with the script to upgrade, such as <code>AvailabilityScript</code>
     * @throws gw.lang.parser.exceptions.ParseResultsException
     *          if field parsing fails
     */
    public void upgradeScript(final String fieldName, final SymbolSet symbolSet) throws ParseResultsException {
      final String text = getFieldValue(_pmObject, fieldName);

      // Null text means the field is absent, so nothing is parsed or written.
      if (text != null) {
        final IGosuParser parser = GosuParserFactory.createParser(text, buildSymbolTable(symbolSet));
        // A parse failure throws out of upgrade(...), so one bad script stops the upgrade of the
        // whole file.
        final IStatement statement = parser.parseStatements(null);
        final String upgraded = GosuUpgradeUtil.normalizeAndUpgrade(_analyzer, AbstractProductModelGosuHost.this,
            text, null, null, false, statement);
        // First direct child whose element name equals fieldName exactly; that element's text is
        // replaced.
        final PLXMLNode fieldNode = getFieldNode(_node, fieldName);

        fieldNode.setText(upgraded);
      }
    }

    private StandardSymbolTable buildSymbolTable(final SymbolSet symbolSet) {
      final StandardSymbolTable symbols = new StandardSymbolTable(true);

      // Copies every symbol of the set into a fresh table, so the parser can resolve the names the
      // script uses.
      for (final ISymbol symbol : symbolSet.toArray()) {
        symbols.putSymbol(symbol);
      }

      return symbols;
    }

    private PLXMLNode getFieldNode(final PLXMLNode node, final String fieldName) {
      PLXMLNode result = null;

      // Linear scan of direct children only; the first match wins, and null is returned when none
      // matches.
      for (final PLXMLNode n : node.getChildren()) {
        if (n.getElementName().equals(fieldName)) {
          result = n;
          break;
        }
      }

      return result;
    }

    /**
     * Lets upgrade(Helper) overrides inspect the object being upgraded.
     */
    public T object() {
      return _pmObject;
    }
  }

  private PLXMLParser<ProductModelNode> createParser() {
    return new PLXMLParser<ProductModelNode>(new ProductModelXMLNodeFactory());
  }

  /**
   * Builds each node from the element's local name only; the parent and attributes are not passed
   * to the node's constructor.
   */
  private static class ProductModelXMLNodeFactory implements XMLNodeFactory<ProductModelNode>, XMLInternData {
    @Override
    public ProductModelNode createNode(final QName qname, final ProductModelNode parent, final Attributes attributes) {
      return new ProductModelNode(qname.getLocalPart());
    }

    /**
     * Returns true for XMLInternData, for every parse made with this factory.
     */
    public boolean shouldIntern() {
      return true;
    }
  }
}
