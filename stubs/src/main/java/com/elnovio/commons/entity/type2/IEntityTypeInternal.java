// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

public interface IEntityTypeInternal extends IEntityType {
  IPropertyInfo getIDProperty();
}
