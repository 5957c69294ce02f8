// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.listview;

import gw.lang.reflect.IType;
import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class RowIteratorWidgetConfig extends PCFElementConfig {
  public abstract String getEntryName();
  public abstract IType getEntryTypeForCells();
}
