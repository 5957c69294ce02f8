// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.statements;

import gw.lang.parser.IStatement;
import gw.lang.parser.IExpression;
import gw.lang.parser.ISymbol;

public interface IForEachStatement extends IStatement {
  ISymbol getIdentifier();
  ISymbol getIndexIdentifier();
  IExpression getInExpression();
  IStatement getStatement();
  int getNameOffset(CharSequence identifierName);
}
