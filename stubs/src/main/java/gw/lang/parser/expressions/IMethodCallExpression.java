// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.parser.IFunctionSymbol;
import gw.lang.reflect.IInvocableType;

public interface IMethodCallExpression extends IExpression {
  IExpression[] getArgs();
  IInvocableType getFunctionType();
  IFunctionSymbol getFunctionSymbol();
}
