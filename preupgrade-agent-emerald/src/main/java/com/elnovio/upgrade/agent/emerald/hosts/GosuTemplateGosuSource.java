/*
 * No Gosu template hosts are gathered here: refresh does nothing and collectHosts always answers
 * with the shared empty, unmodifiable list.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHostsSource;

import java.util.Collections;
import java.util.List;

public class GosuTemplateGosuSource implements GosuHostsSource {
  @Override
  public void refresh() {
  }

  @Override
  public List<GosuHost> collectHosts() throws Exception {
    return Collections.emptyList();
  }
}
