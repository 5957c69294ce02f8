// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandardSymbolTable implements ISymbolTable {
  private final Map<String, ISymbol> _symbols = new LinkedHashMap<String, ISymbol>();
  public StandardSymbolTable() { }
  public StandardSymbolTable(boolean bDefineCommonSymbols) { }
  public ISymbol getSymbol(CharSequence name) { return _symbols.get(name.toString()); }
  public ISymbol removeSymbol(CharSequence name) { return _symbols.remove(name.toString()); }
  public void putSymbol(ISymbol symbol) { _symbols.put(symbol.getName(), symbol); }
  public Map<String, ISymbol> getSymbols() { return _symbols; }
}
