// Stand-in for the host platform (not available to this project): a package name used as a type.
package gw.internal.gosu.parser;

import gw.lang.reflect.INamespaceType;

public class NamespaceType extends JavaType implements INamespaceType {
  private final String _namespace;

  public NamespaceType(String namespace) {
    super(Object.class);
    _namespace = namespace;
  }

  public String getName() { return _namespace; }
  public String getRelativeName() { return _namespace.substring(_namespace.lastIndexOf('.') + 1); }
  public String getNamespace() { return _namespace; }
  public boolean equals(Object o) { return o instanceof NamespaceType && ((NamespaceType) o)._namespace.equals(_namespace); }
  public int hashCode() { return _namespace.hashCode(); }
  public String toString() { return _namespace; }
}
