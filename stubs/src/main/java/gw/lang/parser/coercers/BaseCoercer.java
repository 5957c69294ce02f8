// Stand-in for the host platform (not available to this project): a named coercer.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class BaseCoercer implements ICoercer {
  private final String _name;

  public BaseCoercer(String name) {
    _name = name;
  }

  public String toString() {
    return _name + "Coercer";
  }
}
