// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.entity.displayName;

import java.util.Collection;
import gw.lang.reflect.IType;

public interface DisplayNames {
  Collection<Entity> getEntities();
  Entity getEntity(IType entityType);
}
