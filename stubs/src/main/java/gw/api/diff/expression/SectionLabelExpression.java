// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.diff.expression;

import com.elnovio.pl.system.expression.GosuExpression;

public class SectionLabelExpression extends GosuExpression {
  public SectionLabelExpression(String expressionString) { super(expressionString); }
}
