// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pc.system.dependency;

public interface ProductModelDisplayKeys {
  void clearDisplayKeyMap();
}
