// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser;

import gw.lang.parser.expressions.IProgram;

public interface IParseResult {
  IProgram getProgram();
  IParsedElement getParsedElement();
}
