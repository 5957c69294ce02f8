// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.api.productmodel;

import java.io.File;
import java.util.List;
import com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelNode;

public abstract class ProductModelObjectBase implements com.elnovio.pc.api.productmodel.ProductModelObjectBase {
  public abstract com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelField<?, ?> getField(String fieldName);
  public abstract List<gw.api.productmodel.ProductModelObjectBase> getAllObjects();
  public abstract ProductModelNode getProductModelNode();
  public abstract File getFile();
  public abstract String getCode();
}
