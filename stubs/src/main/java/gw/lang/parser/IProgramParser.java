// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser;

import gw.lang.parser.exceptions.ParseResultsException;

public interface IProgramParser {
  IParseResult parseExpressionOrProgram(String source, ISymbolTable symbolTable, ParserOptions options) throws ParseResultsException;
}
