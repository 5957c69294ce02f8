// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.dependency;

public interface CommonDependencies {
  void setServiceToken(ServiceToken token);
}
