// Stand-in for the host platform (not available to this project): a type member that may carry annotations.
package gw.lang.reflect;

public interface IAnnotatedFeatureInfo extends IFeatureInfo {
  boolean isDeprecated();
  String getDeprecatedReason();
}
