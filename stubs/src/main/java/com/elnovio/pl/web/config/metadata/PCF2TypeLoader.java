// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config.metadata;

import gw.lang.reflect.ITypeLoader;
import java.util.Set;

public abstract class PCF2TypeLoader implements ITypeLoader {
  public abstract Set<String> getAllTypeNames();
}
