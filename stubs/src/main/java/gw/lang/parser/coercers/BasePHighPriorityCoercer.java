// Stand-in for the host platform (not available to this project): a high-priority coercer whose delegate is made on first use (_delegate).
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;
import gw.util.concurrent.LockingLazyVar;

import java.util.function.Supplier;

public class BasePHighPriorityCoercer extends BaseCoercer {
  private final LockingLazyVar<ICoercer> _delegate;

  public BasePHighPriorityCoercer(String name, final Supplier<ICoercer> delegate) {
    super(name);
    _delegate = new LockingLazyVar<ICoercer>() {
      protected ICoercer init() {
        return delegate.get();
      }
    };
  }
}
