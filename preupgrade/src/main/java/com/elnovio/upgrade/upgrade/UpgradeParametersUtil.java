/*
 * Builds default upgrade parameters restricted to the customer configuration module, with hint
 * paths resolved relative to that module's root.
 */
package com.elnovio.upgrade.upgrade;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.UpgradeParameters;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.products.versions.Module;

public class UpgradeParametersUtil {
   public static UpgradeParameters buildDefaultParameters(Installation installation) {
      UpgradeParameters params = new UpgradeParameters();
      // restrict the upgrade to the customer configuration module
      Module customerConfigurationModule =
            installation.getModuleGraph().getCustomerConfigurationModule();
      params.setModulesFilter(new String[] {customerConfigurationModule.getName()});
      params.setHintsRelativePathRoot(customerConfigurationModule.getModuleRoot().toFile());

      // Any product other than PC skips ProductModel and DiffTree sources; for PC no source kind
      // is skipped.
      if (installation.getProductInfo().getProduct() != Product.PC) {
         params.addSkippedSources(new GosuSourceKind[] {GosuSourceKind.ProductModel, GosuSourceKind.DiffTree});
      }
      return params;
   }
}
