// Stand-in for the host platform (not available to this project): the element configs of a PCF page
// as the server's PCF loader builds them from the page's XML: one config a element, with its parent
// and children; the top element of a location page (Page, Popup, Worksheet, Wizard, LocationGroup,
// Forward) is a location (its Code child, its LocationEntryPoint children as constructors), any other
// top element a section; list view cells (elements named ...Cell) with their sortBy, rows and row
// iterators (entry named by elementName, entry type named by type) as in a list view. There is no
// Gosu compiler here: a page's symbol scope has no symbols and no anonymous methods.
package com.elnovio.pl.system.server.sources;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.listview.RowWidgetConfig;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.navigation.ConstructorConfig;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.page.CodeConfig;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class PCFConfigs {
  private static final List<String> LOCATIONS = Arrays.asList("Page", "Popup", "Worksheet", "Wizard", "LocationGroup", "Forward");

  private PCFConfigs() {
  }

  /** The config of a page's top element and, below it, of every element that is not commented out. */
  public static PCFElementConfig page(PLXMLNode top) {
    PCFSymbolScope scope = new PCFSymbolScope() {
      public ISymbolTable getDeclCompileSymbolTable(boolean includeParentSymbols) {
        return null;
      }
    };
    return build(top, null, scope);
  }

  private static PCFElementConfig build(PLXMLNode node, PCFElementConfig parent, PCFSymbolScope scope) {
    String name = node.getElementName();
    Tree tree = new Tree(node, parent, scope);
    PCFElementConfig config;
    if (parent == null) {
      config = LOCATIONS.contains(name) ? new Location(tree) : new Section(tree);
    } else if (name.endsWith("Cell")) {
      config = new Cell(tree);
    } else if (name.equals("Row")) {
      config = new Row(tree);
    } else if (name.equals("RowIterator")) {
      config = new RowIterator(tree);
    } else if (name.equals("Code")) {
      config = new Code(tree);
    } else if (name.equals("LocationEntryPoint")) {
      config = new EntryPoint(tree);
    } else {
      config = new Element(tree);
    }
    for (PLXMLNode child : node.getChildren()) {
      if (!child.isCommented()) {
        tree._children.add(build(child, config, scope));
      }
    }
    return config;
  }

  /** What every config holds: its node, parent, children and the page's symbol scope. */
  private static final class Tree {
    private final PLXMLNode _node;
    private final PCFElementConfig _parent;
    private final PCFSymbolScope _scope;
    private final List<PCFElementConfig> _children = new ArrayList<PCFElementConfig>();

    private Tree(PLXMLNode node, PCFElementConfig parent, PCFSymbolScope scope) {
      _node = node;
      _parent = parent;
      _scope = scope;
    }

    private <T> T ancestor(Class<T> kind) {
      for (PCFElementConfig config = _parent; config != null; config = config.getParent()) {
        if (kind.isInstance(config)) {
          return kind.cast(config);
        }
      }
      return null;
    }

    private <T> List<T> children(Class<T> kind) {
      return _children.stream().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
    }
  }

  private static class Element extends PCFElementConfig {
    private final Tree _tree;
    Element(Tree tree) { _tree = tree; }
    public List<PCFElementConfig> getChildren() { return _tree._children; }
    public PCFElementConfig getParent() { return _tree._parent; }
    public FileNameAndLineNumber getFileAndLineNumber() { return _tree._node.getLocation(); }
    public String getId() { return _tree._node.getAttributeValue("id"); }
    public PCFSymbolScope getSymbolScope() { return _tree._scope; }
    public PLXMLNode getXMLNode() { return _tree._node; }
    public boolean isModalBaseClass() { return false; }
  }

  private static class Location extends LocationConfig {
    private final Tree _tree;
    Location(Tree tree) { _tree = tree; }
    public CodeConfig getCodeSegment() { return _tree.children(CodeConfig.class).stream().findFirst().orElse(null); }
    public List<ConstructorConfig> getConstructors() { return _tree.children(ConstructorConfig.class); }
    public List<PCFElementConfig> getChildren() { return _tree._children; }
    public PCFElementConfig getParent() { return _tree._parent; }
    public FileNameAndLineNumber getFileAndLineNumber() { return _tree._node.getLocation(); }
    public String getId() { return _tree._node.getAttributeValue("id"); }
    public PCFSymbolScope getSymbolScope() { return _tree._scope; }
    public PLXMLNode getXMLNode() { return _tree._node; }
    public boolean isModalBaseClass() { return false; }
  }

  private static class Section extends SectionWidgetConfig {
    private final Tree _tree;
    Section(Tree tree) { _tree = tree; }
    public CodeConfig getCodeSegment() { return _tree.children(CodeConfig.class).stream().findFirst().orElse(null); }
    public List<PCFElementConfig> getChildren() { return _tree._children; }
    public PCFElementConfig getParent() { return _tree._parent; }
    public FileNameAndLineNumber getFileAndLineNumber() { return _tree._node.getLocation(); }
    public String getId() { return _tree._node.getAttributeValue("id"); }
    public PCFSymbolScope getSymbolScope() { return _tree._scope; }
    public PLXMLNode getXMLNode() { return _tree._node; }
    public boolean isModalBaseClass() { return false; }
  }

  private static class Code extends CodeConfig {
    private final Tree _tree;
    Code(Tree tree) { _tree = tree; }
    public String getBodyText() { return _tree._node.getText() == null ? "" : _tree._node.getText(); }
    public List<PCFElementConfig> getChildren() { return _tree._children; }
    public PCFElementConfig getParent() { return _tree._parent; }
    public FileNameAndLineNumber getFileAndLineNumber() { return _tree._node.getLocation(); }
    public String getId() { return _tree._node.getAttributeValue("id"); }
    public PCFSymbolScope getSymbolScope() { return _tree._scope; }
    public PLXMLNode getXMLNode() { return _tree._node; }
    public boolean isModalBaseClass() { return false; }
  }

  private static class EntryPoint extends ConstructorConfig {
    private final Tree _tree;
    EntryPoint(Tree tree) { _tree = tree; }
    public List<PCFElementConfig> getChildren() { return _tree._children; }
    public PCFElementConfig getParent() { return _tree._parent; }
    public FileNameAndLineNumber getFileAndLineNumber() { return _tree._node.getLocation(); }
    public String getId() { return _tree._node.getAttributeValue("id"); }
    public PCFSymbolScope getSymbolScope() { return _tree._scope; }
    public PLXMLNode getXMLNode() { return _tree._node; }
    public boolean isModalBaseClass() { return false; }
  }

  private static class Cell extends CellWidgetConfig {
    private final Tree _tree;
    Cell(Tree tree) { _tree = tree; }
    public String getSortBy() { return _tree._node.getAttributeValue("sortBy"); }
    /** The row the cell stands in. */
    private RowWidgetConfig getRowConfig() { return _tree.ancestor(RowWidgetConfig.class); }
    public List<PCFElementConfig> getChildren() { return _tree._children; }
    public PCFElementConfig getParent() { return _tree._parent; }
    public FileNameAndLineNumber getFileAndLineNumber() { return _tree._node.getLocation(); }
    public String getId() { return _tree._node.getAttributeValue("id"); }
    public PCFSymbolScope getSymbolScope() { return _tree._scope; }
    public PLXMLNode getXMLNode() { return _tree._node; }
    public boolean isModalBaseClass() { return false; }
  }

  private static class Row extends RowWidgetConfig {
    private final Tree _tree;
    Row(Tree tree) { _tree = tree; }
    public RowIteratorWidgetConfig getRowIteratorConfig() { return _tree.ancestor(RowIteratorWidgetConfig.class); }
    public List<PCFElementConfig> getChildren() { return _tree._children; }
    public PCFElementConfig getParent() { return _tree._parent; }
    public FileNameAndLineNumber getFileAndLineNumber() { return _tree._node.getLocation(); }
    public String getId() { return _tree._node.getAttributeValue("id"); }
    public PCFSymbolScope getSymbolScope() { return _tree._scope; }
    public PLXMLNode getXMLNode() { return _tree._node; }
    public boolean isModalBaseClass() { return false; }
  }

  private static class RowIterator extends RowIteratorWidgetConfig {
    private final Tree _tree;
    RowIterator(Tree tree) { _tree = tree; }
    public String getEntryName() { return _tree._node.getAttributeValue("elementName"); }
    /** The type named by the type attribute; the error type when it names none. */
    public IType getEntryTypeForCells() {
      String name = _tree._node.getAttributeValue("type");
      IType type = name == null ? null : TypeSystem.getByFullNameIfValid(name);
      return type == null ? TypeSystem.getErrorType() : type;
    }
    public List<PCFElementConfig> getChildren() { return _tree._children; }
    public PCFElementConfig getParent() { return _tree._parent; }
    public FileNameAndLineNumber getFileAndLineNumber() { return _tree._node.getLocation(); }
    public String getId() { return _tree._node.getAttributeValue("id"); }
    public PCFSymbolScope getSymbolScope() { return _tree._scope; }
    public PLXMLNode getXMLNode() { return _tree._node; }
    public boolean isModalBaseClass() { return false; }
  }
}
