// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.reflect.java;

public interface IJavaMethodDescriptor {
  IJavaClassMethod getMethod();
}
