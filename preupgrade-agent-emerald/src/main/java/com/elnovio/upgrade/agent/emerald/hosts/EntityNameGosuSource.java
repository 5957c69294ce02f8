/*
 * Creates one entity-name host for each entity name reported by the display-names loader, in the
 * order the loader returns them.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.upgrade.agent.base.hosts.AbstractEntityNameGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import java.util.ArrayList;
import java.util.List;

public class EntityNameGosuSource extends AbstractEntityNameGosuSource {
  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();
    for (String entityName : PLDependencies.getDisplayNamesLoader().getEntityNames()) {
      hosts.add(EntityNameGosuHost.create(entityName));
    }
    return hosts;
  }
}
