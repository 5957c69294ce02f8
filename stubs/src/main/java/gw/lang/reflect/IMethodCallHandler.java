// Stand-in for the host platform (not available to this project): invokes a method of a type.
package gw.lang.reflect;

public interface IMethodCallHandler {
  Object handleCall(Object ctx, Object... args);
}
