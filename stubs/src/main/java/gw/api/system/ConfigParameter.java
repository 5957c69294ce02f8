// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.api.system;

import java.util.Map;

public class ConfigParameter {
  private static final Map<String, Object> VALUES = new java.util.concurrent.ConcurrentHashMap<String, Object>();
  private final String _name;
  public ConfigParameter(String name) { _name = name; }
  public Object getValue() { return VALUES.get(_name); }
  public void setValue(Object value) { if (value == null) VALUES.remove(_name); else VALUES.put(_name, value); }
}
