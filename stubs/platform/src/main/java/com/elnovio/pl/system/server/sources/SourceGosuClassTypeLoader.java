// Stand-in for the host platform (not available to this project): the Gosu class type loader over
// the modules' gsrc folders (.gs and .gsx files), listed afresh on every call.
package com.elnovio.pl.system.server.sources;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.reflect.module.IModule;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class SourceGosuClassTypeLoader extends GosuClassTypeLoader {
  private final ModuleSources _sources;

  public SourceGosuClassTypeLoader(ModuleSources sources) {
    _sources = sources;
  }

  private Map<String, File> classes() {
    return _sources.find("gsrc", "", "gs", "gsx");
  }

  public Set<String> getAllTypeNames() {
    return classes().keySet();
  }

  public IType getType(String name) {
    File file = classes().get(name);
    return file == null ? null : new SourceGosuClass(name, file, this);
  }

  /** Finds a resource by its path under the modules' gsrc folders. */
  public IGosuClassRepository getRepository() {
    return resourceName -> {
      for (File module : _sources.getModuleRoots().values()) {
        File file = new File(new File(module, "gsrc"), resourceName);
        if (file.isFile()) {
          try {
            return file.toURI().toURL();
          } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
          }
        }
      }
      return null;
    };
  }

  public IModule getModule() {
    return null;
  }
}
