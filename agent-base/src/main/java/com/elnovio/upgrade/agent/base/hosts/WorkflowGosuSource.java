/*
 * Supplies one WorkflowGosuHost for each process known to the workflow engine, and refresh reloads
 * that engine. When no engine is available, refresh does nothing and collectHosts returns an empty
 * list.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workflow.engine.WorkflowEngine;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;

import java.util.ArrayList;
import java.util.List;

public class WorkflowGosuSource implements GosuHostsSource {
  public void refresh() {
    WorkflowEngine workflows = PLDependencies.getWorkflowEngine();
    if (workflows != null) {
      PLDependencies.getWorkflowEngine().reload(true);
    }
  }

  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();

    WorkflowEngine workflows = PLDependencies.getWorkflowEngine();
    if (workflows != null) {
      for (WorkflowProcess process : workflows.getAllProcesses()) {
        hosts.add(new WorkflowGosuHost(process));
      }
    }
    
    return hosts;
  }
}
