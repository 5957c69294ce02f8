// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pc.api.productmodel;

import com.elnovio.pc.domain.productmodel.ProductModelNodeLoaderImpl;

public class ProductModelLoader extends gw.api.productmodel.ProductModelLoader {
  private final ProductModelNodeLoaderImpl _nodeLoader;
  public ProductModelLoader(ProductModelNodeLoaderImpl nodeLoader) { _nodeLoader = nodeLoader; }
  public void loadProductModelSkeletonFromFiles() { }
}
