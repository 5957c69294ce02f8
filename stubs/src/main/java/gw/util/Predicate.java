// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.util;

public interface Predicate<T> {
  boolean evaluate(T t);
}
