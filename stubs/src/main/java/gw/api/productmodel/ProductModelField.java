// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.api.productmodel;

public class ProductModelField<T, V> {
  private final String _name;
  public ProductModelField(String name) { _name = name; }
  public String getName() { return _name; }
}
