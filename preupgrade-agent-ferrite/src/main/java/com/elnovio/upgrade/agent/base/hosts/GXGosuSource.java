/*
 * Produces one GXHost for each GX model that the GX type loader returns. refresh does nothing, and
 * collectHosts asks the type loader for its models on each call.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.commons.system.gx.GXModellerXMLModel;
import com.elnovio.commons.system.gx.GXTypeLoader;

import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class GXGosuSource implements GosuHostsSource {
  @Override
  public void refresh() {
  }

  @Override
  public List<GosuHost> collectHosts() throws Exception {
    List<GosuHost> hosts = new ArrayList<GosuHost>();
    GXTypeLoader typeLoader = (GXTypeLoader) TypeSystem.getTypeLoader(GXTypeLoader.class);
    for(GXModellerXMLModel model : typeLoader.getAllGXModels()) {
      hosts.add(new GXHost(model));
    }
    return hosts;
  }
}
