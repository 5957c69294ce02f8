// Stand-in for the host platform (not available to this project): the GX model type loader over
// the modules' config/gx folders (.gx files, named by their path there), listed afresh on every
// call; a model's blueprint is its file. It defines no types and no schemas of its own.
package com.elnovio.pl.system.server.sources;

import com.elnovio.commons.system.gx.GXModellerXMLModel;
import com.elnovio.commons.system.gx.GXTypeLoader;

import gw.lang.reflect.IType;
import gw.lang.reflect.module.IModule;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SourceGXTypeLoader extends GXTypeLoader {
  private final ModuleSources _sources;

  public SourceGXTypeLoader(ModuleSources sources) {
    _sources = sources;
  }

  public List<GXModellerXMLModel> getAllGXModels() {
    List<GXModellerXMLModel> models = new ArrayList<GXModellerXMLModel>();
    for (Map.Entry<String, File> model : _sources.find("config/gx", "", "gx").entrySet()) {
      models.add(new GXModellerXMLModel() {
        public String getName() {
          return model.getKey();
        }

        public URL getBlueprintURL() {
          try {
            return model.getValue().toURI().toURL();
          } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
          }
        }
      });
    }
    return models;
  }

  public Object getSchemaForNamespace(String namespace) {
    return null;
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
