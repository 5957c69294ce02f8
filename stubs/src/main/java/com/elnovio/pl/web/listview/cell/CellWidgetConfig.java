// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class CellWidgetConfig extends PCFElementConfig {
  public abstract String getSortBy();
}
