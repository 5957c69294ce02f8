// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.navigation.page.CodeConfig;

public abstract class SectionWidgetConfig extends PCFElementConfig {
  public abstract CodeConfig getCodeSegment();
}
