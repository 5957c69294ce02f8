// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser.statements;

import gw.internal.gosu.parser.Statement;
import gw.internal.gosu.parser.Expression;

public abstract class IfStatement extends Statement {
  public abstract Expression getExpression();
  public abstract Statement getStatement();
  public abstract Statement getElseStatement();
  public abstract boolean hasElseStatement();
  public abstract Expression getExcept();
}
