// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import java.util.List;

public interface WorkflowContext {
  List<WorkflowSymbol> getSymbols();
}
