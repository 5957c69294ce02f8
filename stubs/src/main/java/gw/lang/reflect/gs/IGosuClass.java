// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.reflect.gs;

import gw.lang.parser.statements.IClassStatement;
import gw.lang.reflect.IType;
import gw.lang.parser.exceptions.ParseResultsException;

public interface IGosuClass extends IType {
  IClassStatement getClassStatement();
  ParseResultsException getParseResultsException();
  ISourceFileHandle getSourceFileHandle();
}
