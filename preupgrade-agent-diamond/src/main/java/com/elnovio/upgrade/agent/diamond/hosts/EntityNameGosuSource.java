/*
 * Builds one host per entity node from the display-names loader, in the loader's order.
 */
package com.elnovio.upgrade.agent.diamond.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.EntityNode;
import com.elnovio.upgrade.agent.base.hosts.AbstractEntityNameGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import java.util.ArrayList;
import java.util.List;

public class EntityNameGosuSource
    extends AbstractEntityNameGosuSource {

  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<>();
    for (EntityNode entity : PLDependencies.getDisplayNamesLoader().getEntityNodes()) {
      // create throws when a node has no matching entity, which aborts the whole collection.
      hosts.add(EntityNameGosuHost.create(entity));
    }
    return hosts;
  }
}
