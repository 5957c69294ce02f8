// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import java.util.List;

public class WorkflowProcessVerificationContext {
  private final List<String> _errors = new java.util.ArrayList<String>();
  public String[] getErrors() { return _errors.toArray(new String[0]); }
}
