// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.statements;

import gw.lang.parser.IParsedElement;
import gw.lang.reflect.gs.IGosuClass;

public interface IClassDeclaration extends IParsedElement {
  IGosuClass getGSClass();
  String getClassName();
}
