/*
 * Creates one template host for each type name the template type loader reports. Each name is
 * resolved to its type when the host is constructed.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuTemplateTypeLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The default GosuHostSupplier that generates GosuTemplate hosts from the
 * current file system.
 *
 * @exclude
 */
public class GosuTemplateGosuSource extends AbstractGosuClassGosuSource {
  public List<GosuHost> collectHosts() {
    final List<GosuHost> hosts = new ArrayList<GosuHost>();
    final GosuTemplateTypeLoader typeLoader = TypeSystem.getTypeLoader(GosuTemplateTypeLoader.class);
    for (final CharSequence typeName : typeLoader.getAllTypeNames()) {
      hosts.add(new GosuTemplateGosuHost(typeName.toString()));
    }
    return hosts;
  }
}
