// Stand-in for the host platform (not available to this project): the type loaders and services for
// the source kinds that the stand-in server cannot compile (it has no PCF compiler, no Gosu template
// parser, no entity display-name loader): they know no compiled PCF pages (the PCF service; PCF
// types come from SourcePCFTypeLoader), templates or display names.
package com.elnovio.pl.system.server.sources;

import com.elnovio.pl.system.dependency.CompiledPCFMap;
import com.elnovio.pl.system.entity.displayName.DisplayNames;
import com.elnovio.pl.system.dependency.DisplayNamesLoader;
import com.elnovio.pl.system.entity.displayName.EntityNode;
import com.elnovio.pl.system.dependency.PCFService;
import com.elnovio.pl.web.config.PCFElementConfig;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuTemplateTypeLoader;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.reflect.module.IModule;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class UncompiledSources {
  private UncompiledSources() {
  }

  public static class TemplateTypes extends GosuTemplateTypeLoader {
    public IGosuClassRepository getRepository() {
      return resourceName -> null;
    }

    public IType getType(String name) {
      return null;
    }

    public Set<String> getAllTypeNames() {
      return Collections.emptySet();
    }

    public IModule getModule() {
      return null;
    }
  }

  public static class PCFs implements PCFService {
    public void clearNodeMap() {
    }

    public PCFElementConfig getCompiledConfigById(String id) {
      return null;
    }

    public CompiledPCFMap getCompiledPCFMap() {
      return new CompiledPCFMap() {
        public List<com.elnovio.pl.web.config.loader.CompiledPCFFile> getNonEntryPointsById(String id) {
          return Collections.emptyList();
        }

        public Collection<String> getTopLevelIDs() {
          return Collections.emptySet();
        }
      };
    }
  }

  public static class DisplayNameFiles implements DisplayNamesLoader {
    public void refresh() {
    }

    public Collection<String> getEntityNames() {
      return Collections.emptySet();
    }

    public EntityNode getEntityNode(String entityName) {
      return null;
    }

    public Collection<EntityNode> getEntityNodes() {
      return Collections.emptySet();
    }

    public com.elnovio.pl.system.entity.displayName.Entity getEntity(IType entityType) {
      return null;
    }

    public DisplayNames getDisplayNames() {
      return null;
    }
  }
}
