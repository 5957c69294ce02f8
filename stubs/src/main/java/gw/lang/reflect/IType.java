// Stand-in for the host platform (not available to this project): a type of the host's type system.
package gw.lang.reflect;

import java.util.List;

public interface IType {
  String getName();
  String getRelativeName();
  String getNamespace();
  IType getArrayType();
  IType getComponentType();
  IType getGenericType();
  IType[] getTypeParameters();
  IType getSupertype();
  List<? extends IType> getInterfaces();
  ITypeInfo getTypeInfo();
  ITypeLoader getTypeLoader();
  boolean isArray();
  boolean isEnum();
  boolean isPrimitive();
  boolean isParameterizedType();
  boolean isValid();
  boolean isAssignableFrom(IType type);
}
