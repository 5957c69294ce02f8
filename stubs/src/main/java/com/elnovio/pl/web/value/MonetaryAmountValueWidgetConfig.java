// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.value;

public abstract class MonetaryAmountValueWidgetConfig extends ValueWidgetConfig {
}
