// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine;

import java.util.List;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;

public interface WorkflowEngine {
  List<WorkflowProcess> getAllProcesses();
  void reload(boolean force);
}
