// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.navigation.page.CodeConfig;
import java.util.List;
import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class LocationConfig extends PCFElementConfig {
  public abstract CodeConfig getCodeSegment();
  public abstract List<ConstructorConfig> getConstructors();
}
