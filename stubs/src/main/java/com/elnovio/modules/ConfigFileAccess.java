// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.modules;

import java.util.Collection;
import java.io.File;
import java.util.Map;

public class ConfigFileAccess {
  public static final java.util.concurrent.atomic.AtomicReference<ConfigFileAccess> INSTANCE = new java.util.concurrent.atomic.AtomicReference<ConfigFileAccess>();
  private final Map<String, File> _moduleRoots;
  public ConfigFileAccess(Map<String, File> moduleRoots) { _moduleRoots = new java.util.LinkedHashMap<String, File>(moduleRoots); }
  public Collection<String> getAllModuleNames() { return _moduleRoots.keySet(); }
  public File getModuleRoot(String moduleName) { return _moduleRoots.get(moduleName); }
}
