// Stand-in for the host platform (not available to this project): XML name helpers.
package gw.xml;

public class XMLUtilities {
  /** "prefix:local" gives {"prefix", "local"}; a name without prefix gives {null, name}. */
  public static String[] splitQName(String qname) {
    int colon = qname.indexOf(':');
    return colon < 0 ? new String[]{null, qname} : new String[]{qname.substring(0, colon), qname.substring(colon + 1)};
  }
}
