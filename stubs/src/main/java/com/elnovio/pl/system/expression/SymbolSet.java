// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.expression;

import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import java.util.List;
import gw.lang.parser.StandardSymbolTable;

public class SymbolSet {
  private final List<ISymbol> _symbols = new java.util.ArrayList<ISymbol>();
  public void add(ISymbol symbol) { _symbols.add(symbol); }
  public ISymbol[] toArray() { return _symbols.toArray(new ISymbol[0]); }
  public ISymbolTable getSymbolTable() { StandardSymbolTable table = new StandardSymbolTable(); for (ISymbol s : _symbols) table.putSymbol(s); return table; }
}
