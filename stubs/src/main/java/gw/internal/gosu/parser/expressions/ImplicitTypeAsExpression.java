// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser.expressions;

import gw.lang.parser.expressions.IImplicitTypeAsExpression;

public abstract class ImplicitTypeAsExpression extends TypeAsExpression implements IImplicitTypeAsExpression {
}
