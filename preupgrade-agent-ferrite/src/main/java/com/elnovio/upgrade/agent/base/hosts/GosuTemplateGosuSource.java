/*
 * Builds one GosuTemplateGosuHost for each type name that the Gosu template type loader lists.
 * Each host resolves its template type by that name when it is constructed.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuTemplateTypeLoader;

import java.util.ArrayList;
import java.util.List;

public class GosuTemplateGosuSource extends AbstractGosuClassGosuSource {
  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();
    GosuTemplateTypeLoader typeLoader = (GosuTemplateTypeLoader) TypeSystem.getTypeLoader(GosuTemplateTypeLoader.class);
    for(CharSequence typeName : typeLoader.getAllTypeNames()) {
      hosts.add(new GosuTemplateGosuHost(typeName.toString()));
    }
    return hosts;
  }
}
