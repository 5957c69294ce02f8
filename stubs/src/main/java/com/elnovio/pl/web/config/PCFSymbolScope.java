// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config;

import gw.lang.parser.ISymbolTable;

public interface PCFSymbolScope {
  ISymbolTable getDeclCompileSymbolTable(boolean includeParentSymbols);
}
