/*
 * Supplies one GXHost per GX model reported by the type system's GXTypeLoader. Refresh does
 * nothing, and each collectHosts call queries the loader again and returns a new list.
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
    GXTypeLoader loader = TypeSystem.getTypeLoader(GXTypeLoader.class);
    for (GXModellerXMLModel model : loader.getAllGXModels()) {
      hosts.add(new GXHost(model));
    }
    return hosts;
  }
}
