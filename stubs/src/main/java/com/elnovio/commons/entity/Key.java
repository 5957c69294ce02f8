// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.commons.entity;

public class Key {
  private final long _value;
  public Key(long value) { _value = value; }
  public long getValue() { return _value; }
  public boolean equals(Object o) { return o instanceof Key && ((Key) o)._value == _value; }
  public int hashCode() { return Long.hashCode(_value); }
}
