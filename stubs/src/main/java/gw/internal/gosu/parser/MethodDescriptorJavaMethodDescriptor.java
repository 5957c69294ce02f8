// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.parser;

import gw.lang.reflect.java.IJavaClassMethod;
import gw.lang.reflect.java.IJavaMethodDescriptor;

public class MethodDescriptorJavaMethodDescriptor implements IJavaMethodDescriptor {
  private final IJavaClassMethod _method;
  public MethodDescriptorJavaMethodDescriptor(IJavaClassMethod method) { _method = method; }
  public IJavaClassMethod getMethod() { return _method; }
}
