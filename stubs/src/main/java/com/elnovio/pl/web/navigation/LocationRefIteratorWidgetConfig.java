// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class LocationRefIteratorWidgetConfig extends PCFElementConfig {
  public abstract PCFElementConfig getEntryConfig();
}
