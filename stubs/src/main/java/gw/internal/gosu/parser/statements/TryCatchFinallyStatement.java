// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser.statements;

import gw.lang.parser.statements.ITryCatchFinallyStatement;
import gw.internal.gosu.parser.Statement;

public abstract class TryCatchFinallyStatement extends Statement implements ITryCatchFinallyStatement {
}
