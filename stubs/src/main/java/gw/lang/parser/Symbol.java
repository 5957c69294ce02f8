// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.lang.parser;

import gw.lang.reflect.IType;

public class Symbol implements ISymbol {
  private final String _name;
  private final IType _type;
  private final Object _value;
  public Symbol(String name, IType type, Object value) { _name = name; _type = type; _value = value; }
  public String getName() { return _name; }
  public IType getType() { return _type; }
  public Object getValue() { return _value; }
  public CaseInsensitiveCharSequence getCaseInsensitiveName() { return CaseInsensitiveCharSequence.get(_name); }
}
