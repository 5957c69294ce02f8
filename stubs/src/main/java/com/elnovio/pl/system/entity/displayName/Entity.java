// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.entity.displayName;

import java.util.List;

public interface Entity {
  void compileAllDisplayNames();
  DisplayName getDisplayName(String type);
  /** The validation errors; older releases give them as issues, newer ones as messages (so a raw list). */
  @SuppressWarnings("rawtypes")
  List getValidationErrors();
}
