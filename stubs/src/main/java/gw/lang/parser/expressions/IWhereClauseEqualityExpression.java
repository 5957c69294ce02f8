// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface IWhereClauseEqualityExpression extends IConditionalExpression {
  IExpression getLHS();
  IExpression getRHS();
  boolean isEquals();
}
