package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHostsSource;

import java.util.Collections;
import java.util.List;

/**
 * Template source: refresh does nothing, and collectHosts contributes no hosts by returning an
 * immutable empty list.
 */
public class GosuTemplateGosuSource implements GosuHostsSource {
  @Override
  public void refresh() {
    // implementation can flush caches if needed when full refresh is needed
  }

  @Override
  public List<GosuHost> collectHosts() throws Exception {
    // should collect Gosu hosts and return them as a list
    return Collections.emptyList();
  }
}
