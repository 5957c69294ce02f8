// Stand-in for the host platform (not available to this project): a value made on first get() by init().
package gw.util.concurrent;

public abstract class LazyVar<T> {
  private volatile boolean _initialized;
  private T _value;

  public T get() {
    if (!_initialized) {
      synchronized (this) {
        if (!_initialized) {
          _value = init();
          _initialized = true;
        }
      }
    }
    return _value;
  }

  protected abstract T init();
}
