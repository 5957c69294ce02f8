// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.util;

public class GosuEscapeUtil {
  public static String escapeForGosuStringLiteral(String s) { StringBuilder sb = new StringBuilder(); for (char c : s.toCharArray()) { switch (c) { case '"': sb.append("\\\""); break; case '\\': sb.append("\\\\"); break; case '\n': sb.append("\\n"); break; case '\r': sb.append("\\r"); break; case '\t': sb.append("\\t"); break; case '<': sb.append("\\<"); break; case '$': sb.append("\\$"); break; default: sb.append(c); } } return sb.toString(); }
}
