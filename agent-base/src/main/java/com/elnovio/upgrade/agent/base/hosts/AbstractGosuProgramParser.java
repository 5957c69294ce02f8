/*
 * Holds the symbol table factory and release-specific parser traits for subclasses, which turn
 * Gosu program source into a parsed element and report failures as ParseResultsException.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.exceptions.ParseResultsException;

/**
 * Interface to the Gosu program parser.
 */
public abstract class AbstractGosuProgramParser {

  protected final ISymbolTableFactory _symbolTableFactory;
  protected final ProgramParserTraits _programParserTraits;

  protected AbstractGosuProgramParser(final ISymbolTableFactory symbolTableFactory, final ProgramParserTraits programParserTraits) {
    _symbolTableFactory = symbolTableFactory;
    _programParserTraits = programParserTraits;
  }

  public abstract IParsedElement parseProgram(String source) throws ParseResultsException;
}
