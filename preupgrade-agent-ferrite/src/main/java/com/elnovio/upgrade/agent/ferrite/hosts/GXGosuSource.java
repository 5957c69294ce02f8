/*
 * Supplies no hosts: collectHosts returns the immutable empty list, and refresh does nothing.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHostsSource;

import java.util.Collections;
import java.util.List;

public class GXGosuSource
        implements GosuHostsSource {

    @Override
    public void refresh() {
    }

    @Override
    public List<GosuHost> collectHosts() throws Exception {
        return Collections.emptyList();
    }
}
