// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.expressions.IBeanMethodCallExpression;

public abstract class BeanMethodCallExpression extends Expression implements IBeanMethodCallExpression {
  public abstract Expression[] getArgs();
  public abstract boolean isExpansion();
  public abstract Expression getRootExpression();
}
