// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.symbol;

import gw.lang.reflect.IType;

public interface VariableTypeConfig {
  IType getTypeReference();
  String getTypeName();
}
