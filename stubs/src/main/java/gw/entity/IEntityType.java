// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.entity;

import gw.lang.reflect.IType;

public interface IEntityType extends IType {
}
