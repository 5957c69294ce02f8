/*
 * Reloads the product model and enumerates its objects as Gosu hosts. refresh synchronizes the
 * product model with its files through whichever synchronization method ProductModelImpl offers,
 * then clears the product model display-key map. collectHosts asks the skeleton loader for all
 * instances of each of ten product model classes and wraps every instance in a
 * ProductModelGosuHost. Hosts are grouped by class in the array's order.
 */
package com.elnovio.upgrade.agent.carbon.hosts;

import com.elnovio.pc.domain.productmodel.impl.ProductModelImpl;
import com.elnovio.pc.system.dependency.PCDependencies;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHostsSource;

import gw.api.productmodel.AuditSchedulePattern;
import gw.api.productmodel.ConditionPattern;
import gw.api.productmodel.CoveragePattern;
import gw.api.productmodel.ExclusionPattern;
import gw.api.productmodel.Offering;
import gw.api.productmodel.PolicyLineForms;
import gw.api.productmodel.PolicyLinePattern;
import gw.api.productmodel.Product;
import gw.api.productmodel.ProductForms;
import gw.api.productmodel.ProductModelLoader;
import gw.api.productmodel.ProductModelObjectBase;
import gw.api.productmodel.QuestionSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProductModelGosuSource implements GosuHostsSource {
  @Override
  public void refresh() {
    // the synchronization method name differs between product model versions
    invokeSynchronizeMethod(ProductModelImpl.class,
        "synchronizeLookupTablesWithFiles",
        "synchronizeWithFiles");
    // The display-key map is cleared only after synchronization succeeds, because any failure
    // above throws first.
    PCDependencies.getProductModelDisplayKeys().clearDisplayKeyMap();
  }

  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();
    // The product model is assumed to be a ProductModelImpl, whose skeleton loader supplies the
    // instances.
    ProductModelLoader loader = ((ProductModelImpl) PCDependencies.getProductModel()).getSkeletonLoader();

    @SuppressWarnings({"unchecked", "rawtypes"})
    Class<? extends ProductModelObjectBase>[] classes = new Class[]{
        AuditSchedulePattern.class, CoveragePattern.class, ExclusionPattern.class, ConditionPattern.class,
        PolicyLineForms.class, Offering.class, PolicyLinePattern.class, ProductForms.class,
        Product.class, QuestionSet.class
    };

    for (Class<? extends ProductModelObjectBase> productModel : classes) {
      for (ProductModelObjectBase object : loader.getAllInstances(productModel)) {
        hosts.add(new ProductModelGosuHost(object));
      }
    }

    return hosts;
  }

  private static void invokeSynchronizeMethod(Class<?> aClass, String... methodNames) {
    Method method = null;
    // Every name is tried and a later match overwrites an earlier one, so if both methods exist
    // "synchronizeWithFiles" is the one invoked.
    for (String methodName : methodNames) {
      try {
        method = aClass.getMethod(methodName, boolean.class);
      } catch (NoSuchMethodException ignored) {
        // simply do nothing here
      }
    }

    // Finding neither one-boolean method is an error, not a silent skip.
    if (method == null) {
      throw new IllegalStateException("Cannot find product module synchronization method!");
    }

    try {
      // The chosen method is invoked with true on the current product model instance. Access
      // failures and exceptions thrown by the method are both rethrown as IllegalStateException
      // with the cause kept.
      method.invoke(PCDependencies.getProductModel(), true);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Failed to refresh product models!", e);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException("Failed to refresh product models!", e);
    }
  }
}
