package com.elnovio.upgrade.apidiffs.utils;

public class ChangedObjectUtil {

  private ChangedObjectUtil() {
  }

  /**
   * These checks are not mutually exclusive: a displaykey containing ':' also passes one of them,
   * so the caller's test order decides.
   */
  public static boolean isProperty(String renamedFrom) {
    // a property has a colon but no trailing ')'
    return renamedFrom.contains(":") && !renamedFrom.endsWith(")");
  }

  public static boolean isMethod(String renamedFrom) {
    // a method has a colon and ends with ')'
    return renamedFrom.contains(":") && renamedFrom.endsWith(")");
  }

  public static boolean isDisplaykey(String renamedFrom) {
    return renamedFrom.startsWith("displaykey");
  }
}
