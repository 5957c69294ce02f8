// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.statements;

import gw.lang.parser.IStatement;
import gw.lang.reflect.gs.IGosuClass;

public interface IClassStatement extends IStatement {
  IClassDeclaration getClassDeclaration();
  IClassFileStatement getClassFileStatement();
  IGosuClass getGosuClass();
}
