// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser;

public class ThreadSafeSymbolTable extends StandardSymbolTable {
  public ThreadSafeSymbolTable(boolean bDefineCommonSymbols) { super(bDefineCommonSymbols); }
}
