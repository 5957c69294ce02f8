// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pc.domain.productmodel;

import com.elnovio.pl.system.expression.SymbolSet;

public interface EventsSymbolSetProvider {
  SymbolSet makeEmptyEventsSymbolSet();
}
