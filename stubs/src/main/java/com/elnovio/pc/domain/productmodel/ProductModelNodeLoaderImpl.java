// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pc.domain.productmodel;

import java.io.File;

public class ProductModelNodeLoaderImpl {
  private final File _productModelDir;
  public ProductModelNodeLoaderImpl(File productModelDir) { _productModelDir = productModelDir; }
}
