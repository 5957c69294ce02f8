// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pc.api.productmodel;

import java.io.File;
import java.util.List;

public interface ProductModelObjectBase {
  gw.api.productmodel.ProductModelField<?, ?> getField(String fieldName);
  Object getFieldValue(gw.api.productmodel.ProductModelField<?, ?> field);
  List<? extends ProductModelObjectBase> getAllObjects();
  com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelNode getProductModelNode();
  File getFile();
  String getCode();
}
