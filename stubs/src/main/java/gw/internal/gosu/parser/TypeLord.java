// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;

public class TypeLord {
  public static IType findParameterizedType(IType type, IType genericType) { for (IType t = type; t != null; t = t.getSupertype()) { if (t.getGenericType().equals(genericType.getGenericType())) return t; for (IType i : t.getInterfaces()) { IType found = findParameterizedType(i, genericType); if (found != null) return found; } } return null; }
}
