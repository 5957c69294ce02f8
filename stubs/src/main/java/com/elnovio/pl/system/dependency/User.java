// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.dependency;

public interface User extends com.elnovio.commons.entity.Bean, gw.pl.persistence.core.Bean {
}
