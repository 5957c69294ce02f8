package com.elnovio.upgrade.agent.base.hosts;

import gw.lang.parser.ISymbolTable;

/**
 * A collection of release-specific implementations and logic for parsing Gosu programs.
 *
 * @exclude
 */
public interface ProgramParserTraits {
  /**
   * The parent factory supplies symbol tables for the new parser. GosuProgramGosuSource asks for
   * one parser per host.
   */
  AbstractGosuProgramParser createProgramParser(ISymbolTableFactory parentSymbolTableFactory);

  /**
   * Fills the given table with this release's default symbols.
   */
  void initTableWithDefaultSymbols(ISymbolTable symbolTable);
}
