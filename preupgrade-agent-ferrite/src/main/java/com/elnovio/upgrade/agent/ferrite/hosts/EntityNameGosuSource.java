/*
 * Builds one EntityNameGosuHost for each entity name the display names loader reports, in the
 * loader's order, with no filtering.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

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
