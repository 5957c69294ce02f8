// Stand-in for the host platform (not available to this project): the parse tree node that the
// parser attaches to each parsed element. Children are kept in the order the parser adds them.
package gw.internal.gosu.parser;

import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;

import java.util.ArrayList;
import java.util.List;

public class ParseTree implements IParseTree {
  private final IParsedElement _pe;
  private final int _offset;
  private final int _length;
  private ParseTree _parent;
  private final List<IParseTree> _children = new ArrayList<IParseTree>();

  public ParseTree(IParsedElement pe, int offset, int length) {
    _pe = pe;
    _offset = offset;
    _length = length;
  }

  public void addChild(ParseTree child) {
    child._parent = this;
    _children.add(child);
  }

  public int getOffset() { return _offset; }
  public int getLength() { return _length; }
  public int getExtent() { return _offset + _length - 1; }
  public boolean contains(int position) { return position >= _offset && position <= getExtent(); }
  public List<IParseTree> getChildren() { return _children; }
  public IParseTree getParent() { return _parent; }
  public IParseTree getLastChild() { return _children.isEmpty() ? null : _children.get(_children.size() - 1); }

  public void removeChild(IParseTree child) {
    _children.remove(child);
  }
  public IParsedElement getParsedElement() { return _pe; }

  public String toString() { return "ParseTree[" + _offset + "," + getExtent() + "]"; }
}
