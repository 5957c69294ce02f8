// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.statements;

import gw.lang.parser.IStatement;

public interface IAssignmentStatement extends IStatement {
}
