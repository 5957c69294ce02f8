// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser.statements;

import gw.lang.parser.statements.IForEachStatement;
import gw.internal.gosu.parser.Statement;
import gw.internal.gosu.parser.Expression;

public abstract class ForEachStatement extends Statement implements IForEachStatement {
  public abstract Expression getInExpression();
  public abstract Statement getStatement();
  public abstract gw.lang.parser.ISymbol getIteratorIdentifier();
}
