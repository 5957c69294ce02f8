package com.elnovio.upgrade.products.modules;

import com.elnovio.upgrade.products.versions.PathModule;

import java.nio.file.Path;
import java.util.List;

public final class PartialUpgradeModuleGraph {

  /**
   * Use the root folder as the flat customer configuration module.
   *
   * @param root the root of the customer configuration.
   * @return An instance of {@link ModuleGraph}
   */
  public static ModuleGraph partialUpgradeModuleGraph(Path root) {
    // Named explicitly so that getCustomerConfigurationModule finds it whatever the root folder is
    // called.
    return new ModuleGraphBase(List.of(new PathModule(root, "configuration")), true);
  }
}
