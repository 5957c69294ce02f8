// Stand-in for the host platform (not available to this project): a method of a Java-backed type;
// it keeps the descriptor of the Java method (_md), which the agent reads for its parameter types.
package gw.internal.gosu.parser;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.java.IJavaMethodDescriptor;

public abstract class JavaMethodInfo implements IMethodInfo {
  private final IJavaMethodDescriptor _md;

  protected JavaMethodInfo(IJavaMethodDescriptor md) {
    _md = md;
  }
}
