// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.entity.displayName;

public interface DysplayNameValidationIssue {
  int getLine();
  int getColumn();
  String getMessage();
}
