// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.IStatement;

public interface IProgram extends IExpression {
  IExpression getExpression();
  IStatement getMainStatement();
  IParsedElement getParsedElement();
}
