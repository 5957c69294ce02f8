/*
 * Parses Gosu source text into a parsed element, using a symbol table built by the factory from
 * the parser traits given at construction. Any ParseResultsException raised while parsing is
 * rethrown wrapped in a RuntimeException, so parse errors reach callers as unchecked exceptions.
 */
package com.elnovio.upgrade.agent.carbon;

import com.elnovio.upgrade.agent.base.hosts.AbstractGosuProgramParser;
import com.elnovio.upgrade.agent.base.hosts.ISymbolTableFactory;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;

public class CarbonGosuProgramParser extends AbstractGosuProgramParser {
  public CarbonGosuProgramParser(ISymbolTableFactory symbolTableFactory, ProgramParserTraits programParserTraits) {
    super(symbolTableFactory, programParserTraits);
  }

  public IParsedElement parseProgram(String content) throws ParseResultsException {
    // A new symbol table is built on every call, so symbols from one parse never carry over into
    // the next.
    final ISymbolTable symbolTable = _symbolTableFactory.createSymbolTable(_programParserTraits);

    final IGosuParser parser;
    try {
      parser = GosuParserFactory.createParser(content, symbolTable);
      return parser.parseExpOrProgram(null, false);
    } catch (ParseResultsException exception) {
      // The checked parse failure is wrapped rather than passed on, so callers must catch
      // RuntimeException and read its cause to get the parse results.
      throw new RuntimeException(exception);
    }
  }
}
