// Stand-in for the host platform (not available to this project): a compiled expression of a
// GosuExpression; it stands for the parsed expression it wraps (getParsedElement).
package com.elnovio.pl.system.expression;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.reflect.IType;

import java.util.List;

public class GosuParsedElementExecutableFragment implements IExpression {
  private final IExpression _expression;

  public GosuParsedElementExecutableFragment(IExpression expression) {
    _expression = expression;
  }

  public IParsedElement getParsedElement() { return _expression; }
  public IType getType() { return _expression.getType(); }
  public IParseTree getLocation() { return _expression.getLocation(); }
  public IParsedElement getParent() { return _expression.getParent(); }
  public IType getReturnType() { return _expression.getReturnType(); }
  public boolean hasParseExceptions() { return _expression.hasParseExceptions(); }
  public List<IParseIssue> getParseWarnings() { return _expression.getParseWarnings(); }
  public IParsedElement findRootParsedElement() { return _expression.findRootParsedElement(); }

  public <E extends IParsedElement> boolean getContainedParsedElementsByType(Class<E> type, List<E> result) {
    return _expression.getContainedParsedElementsByType(type, result);
  }
  public IParsedElement getRootParsedElement() { return _expression.findRootParsedElement(); }
}
