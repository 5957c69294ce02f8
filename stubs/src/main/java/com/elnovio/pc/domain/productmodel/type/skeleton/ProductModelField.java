// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pc.domain.productmodel.type.skeleton;

public class ProductModelField<T, V> extends gw.api.productmodel.ProductModelField<T, V> {
  public ProductModelField(String name) { super(name); }
}
