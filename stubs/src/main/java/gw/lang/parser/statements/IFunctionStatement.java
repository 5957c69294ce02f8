// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.statements;

import gw.lang.parser.IStatement;
import gw.lang.parser.IDynamicFunctionSymbol;

public interface IFunctionStatement extends IStatement {
  IDynamicFunctionSymbol getDynamicFunctionSymbol();
  String getFunctionName();
  int getNameOffset(CharSequence identifierName);
}
