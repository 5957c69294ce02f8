// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.productmodel;

import com.elnovio.pl.system.expression.SymbolSet;

public abstract class ClausePattern extends ProductModelClass {
  public abstract SymbolSet makeEmptyExistenceSymbolSet();
}
