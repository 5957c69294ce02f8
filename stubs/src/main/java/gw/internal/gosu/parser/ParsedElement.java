// Stand-in for the host platform (not available to this project): base of the parser's element
// classes. An element knows its source range (setLocation) and its parent; adding a child element
// links both the elements and their parse trees.
package gw.internal.gosu.parser;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.List;

public abstract class ParsedElement implements IParsedElement {
  private ParseTree _location;
  private IParsedElement _parent;
  private IType _type;
  private final List<IParseIssue> _warnings = new ArrayList<IParseIssue>();
  private final List<IParseIssue> _exceptions = new ArrayList<IParseIssue>();

  /** Sets the source range of this element: offset and length in the parsed text. */
  public void setLocation(int offset, int length) {
    _location = new ParseTree(this, offset, length);
  }

  public IParseTree getLocation() { return _location; }

  /** Makes the element a child of this one; the child's location must be set. */
  public <T extends ParsedElement> T addChild(T child) {
    ParsedElement element = child;
    element._parent = this;
    _location.addChild(element._location);
    return child;
  }

  public IParsedElement getParent() { return _parent; }

  public IParsedElement findRootParsedElement() {
    IParsedElement element = this;
    while (element.getParent() != null) {
      element = element.getParent();
    }
    return element;
  }
  public void setParent(IParsedElement parent) { _parent = parent; }

  public IType getReturnType() { return _type; }
  public void setType(IType type) { _type = type; }

  public boolean hasParseExceptions() { return !_exceptions.isEmpty(); }
  public List<IParseIssue> getParseExceptions() { return _exceptions; }
  public void addParseException(IParseIssue issue) { _exceptions.add(issue); }
  public List<IParseIssue> getParseWarnings() { return _warnings; }
  public void addParseWarning(IParseIssue warning) { _warnings.add(warning); }

  public <E extends IParsedElement> boolean getContainedParsedElementsByType(Class<E> type, List<E> result) {
    int before = result.size();
    collect(this, type, result);
    return result.size() > before;
  }

  private static <E extends IParsedElement> void collect(IParsedElement element, Class<E> type, List<E> result) {
    if (type.isInstance(element)) {
      result.add(type.cast(element));
    }
    if (element.getLocation() != null) {
      for (IParseTree child : element.getLocation().getChildren()) {
        collect(child.getParsedElement(), type, result);
      }
    }
  }
}
