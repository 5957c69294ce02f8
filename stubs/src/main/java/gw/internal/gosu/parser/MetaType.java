// Stand-in for the host platform (not available to this project): the type of a type literal
// (Type<T>); getType() is the type the literal names.
package gw.internal.gosu.parser;

import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IType;

public class MetaType extends JavaType implements IMetaType {
  private final IType _type;

  public MetaType(IType type) {
    super(Class.class);
    _type = type;
  }

  public IType getType() { return _type; }
  public String getName() { return "Type<" + _type.getName() + ">"; }
  public String getRelativeName() { return "Type<" + _type.getRelativeName() + ">"; }
  public boolean equals(Object o) { return o instanceof MetaType && ((MetaType) o)._type.equals(_type); }
  public int hashCode() { return _type.hashCode(); }
}
