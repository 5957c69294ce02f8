// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.dependency;

public interface ServiceTokenManager {
  ServiceToken createAuthenticatedToken(com.elnovio.commons.entity.Key userId);
  ServiceToken createAuthenticatedToken(gw.pl.persistence.core.Key userId);
}
