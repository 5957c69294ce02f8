package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Finds Gosu methods in entityName.xml files.
 */
public abstract class AbstractEntityNameGosuSource implements GosuHostsSource {

  public void refresh() {
    // Refreshing delegates to the shared display-names loader.
    PLDependencies.getDisplayNamesLoader().refresh();
  }

}
