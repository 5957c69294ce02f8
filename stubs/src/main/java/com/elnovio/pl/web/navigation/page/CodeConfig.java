// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class CodeConfig extends PCFElementConfig {
  public abstract String getBodyText();
}
