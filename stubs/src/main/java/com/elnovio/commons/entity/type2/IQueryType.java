// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package com.elnovio.commons.entity.type2;

import gw.lang.reflect.IType;

public interface IQueryType extends IType {
  IType getEntityType();
}
