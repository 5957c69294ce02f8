// Stand-in for the host platform (not available to this project): the newer releases' name for
// the cache of case-insensitive names.
package gw.lang.parser;

public class CICS {
  public static void cleanupWeakReferences() {
    CaseInsensitiveCharSequence.cleanupWeakReferences();
  }
}
