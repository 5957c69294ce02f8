// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pc.domain.productmodel.impl;

import java.io.IOException;

public interface ProductModelImpl {
  gw.api.productmodel.ProductModelLoader getSkeletonLoader();
  void synchronizeLookupTablesWithFiles(boolean force) throws IOException;
}
