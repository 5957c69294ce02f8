/*
 * Supplies a new StandardSymbolTable built with the flag true, ignoring the passed parser traits.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;

public class StandardSymbolTableFactory implements ISymbolTableFactory {
    public ISymbolTable createSymbolTable(ProgramParserTraits programParserTraits) {
        return new StandardSymbolTable(true);
    }
}
