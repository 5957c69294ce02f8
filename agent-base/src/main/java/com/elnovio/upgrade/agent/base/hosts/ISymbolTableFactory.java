/*
 * Creates a symbol table for program parsing from the release-specific parser traits.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.lang.parser.ISymbolTable;

/**
 * @exclude
 */
public interface ISymbolTableFactory {
  ISymbolTable createSymbolTable(ProgramParserTraits programParserTraits);
}
