// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import java.util.List;

public interface IBlockExpression extends IExpression {
  List<IParsedElement> getArgs();
}
