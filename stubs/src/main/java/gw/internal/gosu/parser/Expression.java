// Stand-in for the host platform (not available to this project): base of the parser's expression classes.
package gw.internal.gosu.parser;

import gw.lang.parser.IExpression;
import gw.lang.reflect.IType;

public abstract class Expression extends ParsedElement implements IExpression {
  public IType getType() { return getReturnType(); }
}
