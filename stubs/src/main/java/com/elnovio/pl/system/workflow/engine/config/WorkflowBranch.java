// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

public interface WorkflowBranch extends WorkflowScript {
}
