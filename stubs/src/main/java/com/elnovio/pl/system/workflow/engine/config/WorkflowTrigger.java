// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import java.util.List;

public interface WorkflowTrigger extends WorkflowBranch {
  GosuExpression getPermission();
  List<?> getAvailabilityChecks();
}
