/*
 * Parses Gosu source text as an expression or program and returns the root parsed element. Each
 * call builds a fresh symbol table from the inherited factory and parser traits, and parse errors
 * surface as ParseResultsException.
 */
package com.elnovio.upgrade.agent.diamond;

import com.elnovio.upgrade.agent.base.hosts.AbstractGosuProgramParser;
import com.elnovio.upgrade.agent.base.hosts.ISymbolTableFactory;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.exceptions.ParseResultsException;

public class DiamondGosuProgramParser extends AbstractGosuProgramParser {

  public DiamondGosuProgramParser(ISymbolTableFactory symbolTableFactory,
                                     ProgramParserTraits programParserTraits) {
    super(symbolTableFactory, programParserTraits);
  }

  @Override
  public IParsedElement parseProgram(String content) throws ParseResultsException {
    // Default ParserOptions are used, and only the program's parsed element is kept from the parse
    // result.
    return GosuParserFactory.createProgramParser()
        .parseExpressionOrProgram(content, _symbolTableFactory.createSymbolTable(_programParserTraits),
            new ParserOptions())
        .getProgram()
        .getParsedElement();
  }

}
