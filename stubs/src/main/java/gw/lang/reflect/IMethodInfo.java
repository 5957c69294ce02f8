// Stand-in for the host platform (not available to this project): a method of a type.
package gw.lang.reflect;

public interface IMethodInfo extends IAnnotatedFeatureInfo {
  IParameterInfo[] getParameters();
  IType getReturnType();
  IMethodCallHandler getCallHandler();
  /**
   * The method's annotations. Older releases of the host hand them out grouped by type (a map),
   * newer ones as a list; the stand-in's AnnotationInfos is both.
   */
  AnnotationInfos getAnnotations();
  boolean isStatic();
}
