// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;

public class WorkflowScriptContext {
  private final WorkflowProcess _process;
  public WorkflowScriptContext(WorkflowProcess process) { _process = process; }
  /** The process's context symbols, as a symbol table. */
  public ISymbolTable getSymbols() {
    StandardSymbolTable table = new StandardSymbolTable(true);
    for (WorkflowSymbol symbol : _process.getContext().getSymbols()) {
      table.putSymbol(GosuShop.createSymbol(symbol.getName(), symbol.getType(), null));
    }
    return table;
  }
}
