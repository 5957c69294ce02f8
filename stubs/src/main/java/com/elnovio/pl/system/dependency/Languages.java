// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.dependency;

public interface Languages {
  String getProperty(String key, Object... params);
}
