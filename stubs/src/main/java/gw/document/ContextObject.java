// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.document;

import gw.lang.reflect.IType;

public class ContextObject {
  public static boolean isStringType(IType type) { return type != null && type.getName().equals(String.class.getName()); }
  public static boolean isStringType(String typeName) { return typeName == null || typeName.equals("String") || typeName.equals(String.class.getName()); }
}
