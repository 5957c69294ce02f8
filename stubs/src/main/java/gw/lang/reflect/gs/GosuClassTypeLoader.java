// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.reflect.gs;

import gw.lang.reflect.ITypeLoader;
import java.util.Set;

public abstract class GosuClassTypeLoader implements ITypeLoader {
  public abstract IGosuClassRepository getRepository();
  public abstract Set<String> getAllTypeNames();
}
