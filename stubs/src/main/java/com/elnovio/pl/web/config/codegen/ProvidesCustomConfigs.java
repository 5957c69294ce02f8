// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config.codegen;

import java.util.List;
import com.elnovio.pl.web.config.PCFElementConfig;

public interface ProvidesCustomConfigs {
  List<PCFElementConfig> getCustomChildConfigs();
}
