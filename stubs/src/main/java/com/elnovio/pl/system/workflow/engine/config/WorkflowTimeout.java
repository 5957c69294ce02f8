// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;

public interface WorkflowTimeout extends WorkflowBranch {
  GosuExpression getTimeAbsolute();
}
