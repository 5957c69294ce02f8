// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.util;

public class GosuStringUtil {
  public static boolean isEmpty(String str) { return str == null || str.isEmpty(); }
}
