/*
 * Builds one entity display-name host for each entity node the display-names loader returns, in
 * the loader's order.
 */
package com.elnovio.upgrade.agent.carbon.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.EntityNode;
import com.elnovio.upgrade.agent.base.hosts.AbstractEntityNameGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import java.util.ArrayList;
import java.util.List;

public class EntityNameGosuSource extends AbstractEntityNameGosuSource {
  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();
    for (EntityNode entity : PLDependencies.getDisplayNamesLoader().getEntityNodes()) {
      hosts.add(EntityNameGosuHost.create(entity));
    }
    return hosts;
  }
}
