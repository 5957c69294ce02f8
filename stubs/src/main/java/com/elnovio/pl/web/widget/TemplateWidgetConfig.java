// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.widget;

import gw.lang.parser.template.ITemplateGenerator;
import com.elnovio.pl.web.config.PCFElementConfig;

public abstract class TemplateWidgetConfig extends PCFElementConfig {
  public abstract ITemplateGenerator getTemplate();
  public abstract String getBodyText();
}
