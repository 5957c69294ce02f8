// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser;

public class CaseInsensitiveCharSequence implements CharSequence {
  private final String _s;
  private CaseInsensitiveCharSequence(String s) { _s = s; }
  public static CaseInsensitiveCharSequence get(CharSequence s) { return new CaseInsensitiveCharSequence(s.toString()); }
  public int length() { return _s.length(); }
  public char charAt(int index) { return _s.charAt(index); }
  public CharSequence subSequence(int start, int end) { return _s.subSequence(start, end); }
  public String toString() { return _s; }
  public boolean equals(Object o) { return o instanceof CharSequence && _s.equalsIgnoreCase(o.toString()); }
  public int hashCode() { return _s.toLowerCase().hashCode(); }
}
