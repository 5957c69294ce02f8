// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.expressions.INumericLiteralExpression;

public abstract class NumericLiteral extends Expression implements INumericLiteralExpression {
}
