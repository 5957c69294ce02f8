// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser;

import java.util.Map;

public class CaseInsensitiveCharSequence implements CharSequence {
  private final String _s;
  private CaseInsensitiveCharSequence(String s) { _s = s; }
  private static final Map<String, java.lang.ref.WeakReference<CaseInsensitiveCharSequence>> CACHE = new java.util.HashMap<String, java.lang.ref.WeakReference<CaseInsensitiveCharSequence>>();
  public static synchronized CaseInsensitiveCharSequence get(CharSequence s) { java.lang.ref.WeakReference<CaseInsensitiveCharSequence> ref = CACHE.get(s.toString()); CaseInsensitiveCharSequence cached = ref == null ? null : ref.get(); if (cached == null) { cached = new CaseInsensitiveCharSequence(s.toString()); CACHE.put(s.toString(), new java.lang.ref.WeakReference<CaseInsensitiveCharSequence>(cached)); } return cached; }
  /** Drops the cache entries whose sequences are gone. */
  public static synchronized void cleanupWeakReferences() { CACHE.values().removeIf(ref -> ref.get() == null); }
  public int length() { return _s.length(); }
  public char charAt(int index) { return _s.charAt(index); }
  public CharSequence subSequence(int start, int end) { return _s.subSequence(start, end); }
  public String toString() { return _s; }
  public boolean equals(Object o) { return o instanceof CharSequence && _s.equalsIgnoreCase(o.toString()); }
  public int hashCode() { return _s.toLowerCase().hashCode(); }
}
