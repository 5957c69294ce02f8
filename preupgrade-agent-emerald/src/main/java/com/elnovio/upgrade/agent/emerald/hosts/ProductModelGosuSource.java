/*
 * Gathers product model upgrade hosts from the configured product model directory and, when one is
 * set, from an external directory. Each directory gets its own loader, which reads only the
 * skeleton from files. Every instance of eight pattern types then becomes a ProductModelGosuHost.
 * refresh resynchronizes the product model lookup tables with the files and clears the product
 * model display key map.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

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

public class ProductModelGosuSource implements GosuHostsSource {
  @Override
  public void refresh() {
    try {
      ((ProductModelImpl) PCDependencies.getProductModel()).synchronizeLookupTablesWithFiles(true);
    } catch (IOException e) {
      // refresh declares no checked exception, so an I/O failure during synchronization is
      // rethrown as IllegalStateException and the display key map is left uncleared.
      throw new IllegalStateException(e);
    }

    PCDependencies.getProductModelDisplayKeys().clearDisplayKeyMap();
  }

  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> list = new ArrayList<GosuHost>();

    collectHosts(list, PCTypeloaderConfigResourceKeys.PRODUCTMODEL_DIR.getDir().getBackingDir());

    String extraProductModelDir = (String) PCConfigParameters.ExternalProductModelDirectory.getValue();
    // A blank or unset external directory is skipped; otherwise its hosts are appended after the
    // main directory's hosts.
    if (StringUtils.isNotBlank(extraProductModelDir)) {
      collectHosts(list, new File(extraProductModelDir));
    }

    return list;
  }

  private void collectHosts(List<GosuHost> list, File productModelDir) {
    ProductModelLoader loader = new ProductModelLoader(new ProductModelNodeLoaderImpl(productModelDir));
    loader.loadProductModelSkeletonFromFiles();

    final Class<?>[] classes = new Class<?>[] {
        AuditSchedulePattern.class, CoveragePattern.class, ExclusionPattern.class, ConditionPattern.class,
        Offering.class, PolicyLinePattern.class, Product.class, QuestionSet.class
    };

    for (Class<?> type : classes) {
      // Hosts are appended grouped by type in the array's order, and within one directory every
      // type's instances come from the same loader.
      for (ProductModelClass object : loader.getAllInstances(type.asSubclass(ProductModelClass.class))) {
        list.add(new ProductModelGosuHost((ProductModelObjectBase) object));
      }
    }
  }
}
