// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.dependency;

import java.util.Collection;
import com.elnovio.pl.system.entity.displayName.DisplayNames;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.entity.displayName.EntityNode;
import gw.lang.reflect.IType;

public interface DisplayNamesLoader {
  void refresh();
  Collection<String> getEntityNames();
  EntityNode getEntityNode(String entityName);
  Collection<EntityNode> getEntityNodes();
  Entity getEntity(IType entityType);
  DisplayNames getDisplayNames();
}
