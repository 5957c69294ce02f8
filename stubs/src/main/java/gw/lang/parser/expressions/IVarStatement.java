// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IStatement;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;

public interface IVarStatement extends IStatement {
  String getPropertyName();
  ISymbol getSymbol();
  IType getType();
  ITypeLiteralExpression getTypeLiteral();
  boolean hasProperty();
  int getPropertyNameOffset();
}
