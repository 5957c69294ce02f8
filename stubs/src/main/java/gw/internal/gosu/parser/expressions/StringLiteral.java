// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.parser.expressions.IStringLiteralExpression;

public abstract class StringLiteral extends Expression implements IStringLiteralExpression {
}
