// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class RowWidgetConfig extends PCFElementConfig {
  public abstract RowIteratorWidgetConfig getRowIteratorConfig();
}
