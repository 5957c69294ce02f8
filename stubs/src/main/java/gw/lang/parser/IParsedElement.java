// Stand-in for the host platform (not available to this project): an element of a Gosu parse tree
// (expressions, statements and clauses all extend it).
package gw.lang.parser;

import gw.lang.reflect.IType;

import java.util.List;

public interface IParsedElement {
  IParseTree getLocation();
  IParsedElement getParent();
  IType getReturnType();
  boolean hasParseExceptions();
  List<IParseIssue> getParseWarnings();
  /** Adds this element and every element below it (in source order) that is an instance of the type; true if any. */
  <E extends IParsedElement> boolean getContainedParsedElementsByType(Class<E> type, List<E> result);
  IParsedElement findRootParsedElement();
}
