// Stand-in for the host platform (not available to this project): a bean property of a Java type.
package gw.internal.gosu.parser;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public class JavaPropertyInfo implements IPropertyInfo {
  private final IType _owner;
  private final String _name;
  private final IType _type;
  private final boolean _deprecated;

  public JavaPropertyInfo(IType owner, String name, IType type, boolean deprecated) {
    _owner = owner;
    _name = name;
    _type = type;
    _deprecated = deprecated;
  }

  public String getName() { return _name; }
  public String getDisplayName() { return _name; }
  public IType getOwnersType() { return _owner; }
  public IType getFeatureType() { return _type; }
  public boolean isDeprecated() { return _deprecated; }
  public String getDeprecatedReason() { return _deprecated ? "" : null; }
}
