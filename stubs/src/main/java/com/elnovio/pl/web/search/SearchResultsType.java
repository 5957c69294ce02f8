// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.web.search;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import java.util.List;

public abstract class SearchResultsType extends gw.util.concurrent.LazyVar<IType> implements IType {
  public String getName() { return get().getName(); }
  public String getRelativeName() { return get().getRelativeName(); }
  public String getNamespace() { return get().getNamespace(); }
  public IType getArrayType() { return get().getArrayType(); }
  public IType getComponentType() { return get().getComponentType(); }
  public IType getGenericType() { return get().getGenericType(); }
  public IType[] getTypeParameters() { return get().getTypeParameters(); }
  public IType getSupertype() { return get().getSupertype(); }
  public List<? extends IType> getInterfaces() { return get().getInterfaces(); }
  public ITypeInfo getTypeInfo() { return get().getTypeInfo(); }
  public ITypeLoader getTypeLoader() { return get().getTypeLoader(); }
  public boolean isArray() { return get().isArray(); }
  public boolean isEnum() { return get().isEnum(); }
  public boolean isPrimitive() { return get().isPrimitive(); }
  public boolean isParameterizedType() { return get().isParameterizedType(); }
  public boolean isValid() { return get().isValid(); }
  public boolean isAssignableFrom(IType type) { return get().isAssignableFrom(type); }
}
