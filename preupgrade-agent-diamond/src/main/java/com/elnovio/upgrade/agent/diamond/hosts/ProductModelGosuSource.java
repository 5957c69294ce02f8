/*
 * Loads product model skeletons from the configured product model directory and, when set, an
 * external directory. It creates a host for every instance of eight listed pattern types. refresh
 * synchronizes the product model lookup tables with the files and then clears the display key map.
 * An IOException is rethrown wrapped in IllegalStateException.
 */
package com.elnovio.upgrade.agent.diamond.hosts;

import com.elnovio.pc.domain.productmodel.impl.ProductModelImpl;
import com.elnovio.pc.system.config.PCConfigResourceKeys;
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
import gw.api.productmodel.ProductModelLoader;
import gw.api.productmodel.ProductModelObjectBase;
import gw.api.productmodel.QuestionSet;
import gw.api.system.PCConfigParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProductModelGosuSource
    implements GosuHostsSource {
  @Override
  public void refresh() {
    // The product model must be a ProductModelImpl, or the cast fails.
    try {
      ((ProductModelImpl)PCDependencies.getProductModel()).synchronizeLookupTablesWithFiles(true);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    PCDependencies.getProductModelDisplayKeys().clearDisplayKeyMap();
  }

  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<>();
    collectHosts(hosts, PCConfigResourceKeys.PRODUCTMODEL_DIR.getDir().getBackingDir());
    // The external directory is used only when the parameter is not blank, and its hosts are
    // appended after those from the main directory.
    String externalProductModelDirectory = (String)PCConfigParameters.ExternalProductModelDirectory.getValue();
    if (StringUtils.isNotBlank(externalProductModelDirectory)) {
      collectHosts(hosts, new File(externalProductModelDirectory));
    }
    return hosts;
  }

  private void collectHosts(List<GosuHost> hosts, File productModelDir) {
    // A fresh loader per directory means each call sees only the skeleton loaded from its own
    // directory.
    ProductModelLoader loader = new ProductModelLoader();
    loader.loadProductModelSkeletonFromFiles(productModelDir);
    // Only these eight classes produce hosts, and their order sets the order of hosts for each
    // directory.
    Class<?>[] classes = new Class<?>[] {
        AuditSchedulePattern.class,
        CoveragePattern.class,
        ExclusionPattern.class,
        ConditionPattern.class,
        Offering.class,
        PolicyLinePattern.class,
        Product.class,
        QuestionSet.class,
    };
    for (Class<?> productModel : classes) {
      // asSubclass throws ClassCastException if a listed class is not a subtype of
      // ProductModelObjectBase.
      for (ProductModelObjectBase obj : loader.getAllInstances(productModel.asSubclass(ProductModelObjectBase.class))) {
        hosts.add(new ProductModelGosuHost(obj));
      }
    }
  }
}
