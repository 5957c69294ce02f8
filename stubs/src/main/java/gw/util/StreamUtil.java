// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.util;

import java.io.IOException;
import java.io.Reader;

public class StreamUtil {
  public static String getContent(Reader reader) throws IOException { try (Reader r = reader) { StringBuilder sb = new StringBuilder(); char[] buf = new char[4096]; int n; while ((n = r.read(buf)) > 0) sb.append(buf, 0, n); return sb.toString(); } }
}
