// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.commons.entity;

public interface Bean {
  com.elnovio.commons.entity.Key getId();
}
