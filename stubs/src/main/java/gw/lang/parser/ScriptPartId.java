// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser;

import gw.lang.reflect.IType;

public class ScriptPartId implements IScriptPartId {
  private final String _containingTypeName;
  private final String _id;
  public ScriptPartId(String containingTypeName, String id) { _containingTypeName = containingTypeName; _id = id; }
  public String getContainingTypeName() { return _containingTypeName; }
  public String getId() { return _id; }
  public ScriptPartId(IType containingType, String id) { this(containingType == null ? null : containingType.getName(), id); }
}
