// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.diff.expression;

import com.elnovio.pl.system.expression.GosuExpression;

public class ParentExpression extends GosuExpression {
  public ParentExpression(String expressionString) { super(expressionString); }
}
