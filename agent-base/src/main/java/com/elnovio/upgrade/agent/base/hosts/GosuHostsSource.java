package com.elnovio.upgrade.agent.base.hosts;

import java.util.List;

/**
 * A GosuHostsSource provides access to the Gosu hosts which are the topmost item
 * containing (potentially) contextualized Gosu fragments processed during upgrade.
 *
 */
public interface GosuHostsSource {
  /**
   * Called before collecting hosts; implementations may leave it empty.
   */
  void refresh();
  List<GosuHost> collectHosts() throws Exception;
}
