/*
 * Points a Carbon install at a new upgrade database and at its base modules as the build target.
 * It does this by rewriting its XML config files through ConfigFileTemplates and recording each
 * change with the shared file tracker inherited from ConfigurationModuleConfigUpdater.
 */
package com.elnovio.upgrade.products.config;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.util.FileChangeTracker;

import java.nio.file.Path;

import javax.inject.Inject;

public class CarbonConfigUpdater extends ConfigurationModuleConfigUpdater {

  @Inject
  public CarbonConfigUpdater(ModuleGraph moduleGraph, FileChangeTracker tracker) {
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
    // The base modules' names are reversed and comma-joined, so base modules [a, b, c] give target
    // "c,b,a". The module returned is get(0), the one listed last in that string.
    Path modulesXml = _moduleGraph.getRoot().resolve("modules/modules.xml");
    String target = Joiner.on(",").join(Lists.reverse(
        Lists.transform(_moduleGraph.getBaseModules(), Module::getName)));
    byte[] updated = ConfigFileTemplates.updateCarbonTargetModule(modulesXml, target);
    _tracker.updateFile(modulesXml, updated);
    return _moduleGraph.getBaseModules().get(0);
  }
}
