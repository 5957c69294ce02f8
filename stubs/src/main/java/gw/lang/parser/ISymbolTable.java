// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser;

public interface ISymbolTable {
  ISymbol getSymbol(CharSequence name);
  ISymbol removeSymbol(CharSequence name);
  void putSymbol(ISymbol symbol);
}
