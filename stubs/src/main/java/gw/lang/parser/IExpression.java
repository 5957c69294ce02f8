// Stand-in for the host platform (not available to this project): a Gosu expression.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface IExpression extends IParsedElement {
  IType getType();
}
