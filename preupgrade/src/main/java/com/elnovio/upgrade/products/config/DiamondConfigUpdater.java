/*
 * Points a Diamond install at an upgrade database and a base target module. The database change
 * reuses the Carbon XML rewrite, while the target is set in an ant build.properties file rather
 * than in XML.
 */
package com.elnovio.upgrade.products.config;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.util.FileChangeTracker;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

public class DiamondConfigUpdater extends ConfigurationModuleConfigUpdater {

  /**
   * Each product name is lowercased and suffixed with "-gunit", so a product FOO yields
   * "foo-gunit".
   */
  private final static Set<String> ROOT_MODULES = Stream.of(Product.values())
    .map(Object::toString)
    .map(String::toLowerCase)
    .map(product -> product + "-gunit")
    .collect(Collectors.toSet());

  @Inject
  public DiamondConfigUpdater(ModuleGraph moduleGraph, FileChangeTracker tracker) {
    super(moduleGraph, tracker);
  }

  @Override
  public void updateDatabaseLocation(Module module, Path databaseLocation) throws Exception {
    Path configPath = module.resolve("config/config.xml");
    byte[] updated = ConfigFileTemplates.updateCarbonDatabaseConfig(
      configPath, "UpgradeDatabase", databaseLocation);
    _tracker.updateFile(configPath, updated);
  }

  @Override
  public Module setupBaseModulesAsTarget() throws Exception {
    Path buildProperties = _moduleGraph.getRoot().resolve("modules/ant/build.properties");
    // Picks the first base module, in graph order, whose name is in ROOT_MODULES. If no base
    // module matches, get() throws NoSuchElementException.
    Module firstBase = _moduleGraph.getBaseModules().stream().filter(
      module -> ROOT_MODULES.contains(module.getName())).findFirst().get();
    String target = firstBase.getName();
    // The same name is written to both the product-specific key and upgrade.targetmodule.
    byte[] updated = ConfigFileTemplates.updateDiamondTargetModules(buildProperties, target);
    _tracker.updateFile(buildProperties, updated);
    return firstBase;
  }
}
