// Stand-in for the host platform (not available to this project): a node of the Gosu parse tree,
// the source range (offset, length) of one parsed element and its child ranges.
package gw.lang.parser;

import java.util.List;

public interface IParseTree {
  int getOffset();
  int getLength();
  /** Index of the last character of the range (offset + length - 1). */
  int getExtent();
  boolean contains(int position);
  List<IParseTree> getChildren();
  IParseTree getParent();
  IParsedElement getParsedElement();
  IParseTree getLastChild();
  void removeChild(IParseTree child);
}
