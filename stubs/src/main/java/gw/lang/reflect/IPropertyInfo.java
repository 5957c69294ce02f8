// Stand-in for the host platform (not available to this project): a property of a type.
package gw.lang.reflect;

public interface IPropertyInfo extends IAnnotatedFeatureInfo {
  IType getFeatureType();
}
