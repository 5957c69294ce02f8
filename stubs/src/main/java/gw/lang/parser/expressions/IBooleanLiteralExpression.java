// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.expressions;

public interface IBooleanLiteralExpression extends ILiteralExpression {
  boolean getValue();
}
