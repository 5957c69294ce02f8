// Stand-in for the host platform (not available to this project): a value made on first get() by init(), under a lock.
package gw.util.concurrent;

public abstract class LockingLazyVar<T> extends LazyVar<T> {
}
