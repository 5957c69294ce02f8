// Stand-in for the host platform (not available to this project): the members of a type.
package gw.lang.reflect;

import java.util.List;

public interface ITypeInfo {
  IPropertyInfo getProperty(CharSequence propName);
  List<? extends IPropertyInfo> getProperties();
}
