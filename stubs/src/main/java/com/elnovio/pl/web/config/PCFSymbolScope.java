// Stand-in for the host platform (not available to this project): the symbol scope of a PCF page:
// the anonymous methods compiled from its Gosu attributes and the scopes of its inner classes.
package com.elnovio.pl.web.config;

import gw.lang.parser.ISymbolTable;

import java.util.ArrayList;

public abstract class PCFSymbolScope {
  protected final ArrayList<AnonymousMethod> _anonymousMethods = new ArrayList<AnonymousMethod>();
  protected final ArrayList<PCFSymbolScope> _innerClasses = new ArrayList<PCFSymbolScope>();

  public abstract ISymbolTable getDeclCompileSymbolTable(boolean includeParentSymbols);
}
