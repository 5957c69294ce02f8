// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.reflect.gs;

import gw.lang.reflect.ITypeLoader;

public abstract class GosuTemplateTypeLoader implements ITypeLoader {
  public abstract IGosuClassRepository getRepository();
}
