/*
 * Parses Gosu source text as an expression or program and returns the parsed program's expression
 * element. Each call uses a new program parser, default ParserOptions and a symbol table that the
 * factory builds from the parser traits. Parse failures reach the caller as ParseResultsException.
 */
package com.elnovio.upgrade.agent.ferrite;

import com.elnovio.upgrade.agent.base.hosts.AbstractGosuProgramParser;
import com.elnovio.upgrade.agent.base.hosts.ISymbolTableFactory;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.IProgramParser;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.exceptions.ParseResultsException;

public class FerriteGosuProgramParser extends AbstractGosuProgramParser {
  public FerriteGosuProgramParser(ISymbolTableFactory symbolTableFactory, ProgramParserTraits programParserTraits) {
    super(symbolTableFactory, programParserTraits);
  }

  @Override
  public IParsedElement parseProgram(String content) throws ParseResultsException {
    IProgramParser parser = GosuParserFactory.createProgramParser();
    return parser.parseExpressionOrProgram(content, _symbolTableFactory.createSymbolTable(_programParserTraits), new
    ParserOptions()).getProgram().getExpression();
  }

}
