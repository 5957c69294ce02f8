// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.lang.parser.resources;

public class ResourceKey {
  private final String _key;
  public ResourceKey(String key) { _key = key; }
  public String getKey() { return _key; }
  public boolean equals(Object o) { return o instanceof ResourceKey && ((ResourceKey) o)._key.equals(_key); }
  public int hashCode() { return _key.hashCode(); }
  public String toString() { return _key; }
}
