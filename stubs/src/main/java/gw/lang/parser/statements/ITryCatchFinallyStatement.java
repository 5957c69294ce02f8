// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.statements;

import gw.lang.parser.IStatement;
import gw.lang.parser.IParsedElement;
import java.util.List;

public interface ITryCatchFinallyStatement extends IStatement {
  IStatement getTryStatement();
  List<? extends IParsedElement> getCatchStatements();
  IStatement getFinallyStatement();
}
