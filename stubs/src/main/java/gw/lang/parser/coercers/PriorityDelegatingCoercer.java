// Stand-in for the host platform (not available to this project): a coercer that hands the conversion to its delegate (_delegate).
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class PriorityDelegatingCoercer extends BaseCoercer implements ICoercer.PriorityDelegatingCoercer {
  private final ICoercer _delegate;

  public PriorityDelegatingCoercer(ICoercer delegate) {
    super("PriorityDelegating");
    _delegate = delegate;
  }
}
