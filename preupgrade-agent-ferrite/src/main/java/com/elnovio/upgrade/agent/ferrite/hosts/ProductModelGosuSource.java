/*
 * Collects product model hosts from the configured product model directory and, when one is set,
 * from an external directory as well. Each directory gets its own loader that reads the model
 * skeleton from files, and every instance of eight listed pattern types becomes a
 * ProductModelGosuHost. refresh re-syncs the product model lookup tables with their files and then
 * clears the display key map.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.pc.api.productmodel.ProductModelLoader;
import com.elnovio.pc.api.productmodel.ProductModelObjectBase;
import com.elnovio.pc.domain.productmodel.ProductModelNodeLoaderImpl;
import com.elnovio.pc.domain.productmodel.impl.ProductModelImpl;
import com.elnovio.pc.system.config.PCTypeloaderConfigResourceKeys;
import com.elnovio.pc.system.dependency.PCDependencies;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHostsSource;

import gw.api.productmodel.AuditSchedulePattern;
import gw.api.productmodel.ConditionPattern;
import gw.api.productmodel.CoveragePattern;
import gw.api.productmodel.ExclusionPattern;
import gw.api.productmodel.Offering;
import gw.api.productmodel.PolicyLinePattern;
import gw.api.productmodel.Product;
import gw.api.productmodel.ProductModelClass;
import gw.api.productmodel.QuestionSet;
import gw.api.system.PCConfigParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * ProductModel-based Gosu source implementation
 */
public class ProductModelGosuSource implements GosuHostsSource {

  public void refresh() {
    // The detour through Object lets the product model be cast to its implementation class; an
    // IOException from the sync is rethrown unchecked, and display keys are cleared only after a
    // successful sync.
    try {
      ((ProductModelImpl) (Object) PCDependencies.getProductModel()).synchronizeLookupTablesWithFiles(true);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    PCDependencies.getProductModelDisplayKeys().clearDisplayKeyMap();
  }

  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();
    collectHosts(hosts, PCTypeloaderConfigResourceKeys.PRODUCTMODEL_DIR.getDir().getBackingDir());
    // A blank or whitespace-only value skips the external directory; both directories feed one
    // list, so an object defined in both appears twice.
    final String externalProductModelDirectory = (String) PCConfigParameters.ExternalProductModelDirectory.getValue();
    if (StringUtils.isNotBlank(externalProductModelDirectory)) {
      collectHosts(hosts, new File(externalProductModelDirectory));
    }
    return hosts;
  }

  private void collectHosts(List<GosuHost> hosts, File productModelDir) {
    ProductModelLoader loader = new ProductModelLoader(new ProductModelNodeLoaderImpl(productModelDir));
    loader.loadProductModelSkeletonFromFiles();

    // Only these eight types become hosts; other product model types are never collected.
    Class<?>[] classes = {
        AuditSchedulePattern.class,
        CoveragePattern.class,
        ExclusionPattern.class,
        ConditionPattern.class,
        Offering.class,
        PolicyLinePattern.class,
        Product.class,
        QuestionSet.class
    };

    for (Class<?> productModel : classes) {
      // asSubclass throws ClassCastException if a listed type is not a ProductModelClass.
      for (ProductModelClass object : loader.getAllInstances(productModel.asSubclass(ProductModelClass.class))) {
        hosts.add(new ProductModelGosuHost((ProductModelObjectBase) (Object) object));
      }
    }
  }
}
