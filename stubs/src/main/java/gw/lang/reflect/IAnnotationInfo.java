// Stand-in for the host platform (not available to this project): one annotation on a feature.
package gw.lang.reflect;

public interface IAnnotationInfo {
  IType getType();
  Object getValue();
}
