/*
 * Parses Gosu program source for the Emerald release. A new program parser gets default
 * ParserOptions and a symbol table that the inherited factory builds from the inherited parser
 * traits. The expression of the resulting program is returned.
 */
package com.elnovio.upgrade.agent.emerald;

import com.elnovio.upgrade.agent.base.hosts.AbstractGosuProgramParser;
import com.elnovio.upgrade.agent.base.hosts.ISymbolTableFactory;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.exceptions.ParseResultsException;

public class EmeraldGosuProgramParser extends AbstractGosuProgramParser {

  public EmeraldGosuProgramParser(ISymbolTableFactory symbolTableFactory, ProgramParserTraits programParserTraits) {
    super(symbolTableFactory, programParserTraits);
  }

  @Override
  public IParsedElement parseProgram(String source) throws ParseResultsException {
    // A parse failure reaches the caller as ParseResultsException instead of a partial tree.
    return GosuParserFactory.createProgramParser()
      .parseExpressionOrProgram(source, _symbolTableFactory.createSymbolTable(_programParserTraits), new ParserOptions()).getProgram()
      .getExpression();
  }
}
