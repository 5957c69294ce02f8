// Stand-in for the host platform (not available to this project): a value made on first get() by init().
package gw.util.concurrent;

public abstract class LocklessLazyVar<T> extends LazyVar<T> {
}
