// Stand-in for the host platform (not available to this project): the coercer to a primitive type, which converts
// with the coercer of its boxed type (_nonPrimitiveCoercer).
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class BasePrimitiveCoercer extends BaseCoercer {
  private final ICoercer _nonPrimitiveCoercer;

  public BasePrimitiveCoercer(ICoercer nonPrimitiveCoercer) {
    super("p" + nonPrimitiveCoercer);
    _nonPrimitiveCoercer = nonPrimitiveCoercer;
  }
}
