// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.api.productmodel;

import java.util.List;
import java.io.File;

public class ProductModelLoader {
  private final List<gw.api.productmodel.ProductModelObjectBase> _instances = new java.util.ArrayList<gw.api.productmodel.ProductModelObjectBase>();
  public void add(gw.api.productmodel.ProductModelObjectBase instance) { _instances.add(instance); }
  public <T extends gw.api.productmodel.ProductModelObjectBase> List<T> getAllInstances(Class<T> type) { List<T> result = new java.util.ArrayList<T>(); for (gw.api.productmodel.ProductModelObjectBase o : _instances) { if (type.isInstance(o)) result.add(type.cast(o)); } return result; }
  private File _skeletonDir;
  public void loadProductModelSkeletonFromFiles(File productModelDir) { _skeletonDir = productModelDir; }
}
