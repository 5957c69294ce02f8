// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.search;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class SearchPanelWidgetConfig extends PCFElementConfig {
  public abstract BaseMethodCall getSearch();
  public abstract SearchResultsType getSearchResultsType();
}
