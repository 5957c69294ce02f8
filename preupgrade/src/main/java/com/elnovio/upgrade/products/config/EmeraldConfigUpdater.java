/*
 * Points an Emerald install at an upgrade database and replaces the customer configuration module
 * with an unpacked copy of the first base module as the Maven build target. The steps run in
 * order: delete the customer module's pom, extract the base module zip, then rewrite the root pom
 * so its only module is the extracted one. Subclasses change only isFerrite.
 */
package com.elnovio.upgrade.products.config;

import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.PathModule;
import com.elnovio.upgrade.products.versions.ZipModule;
import com.elnovio.upgrade.util.FileChangeTracker;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;

public class EmeraldConfigUpdater extends ConfigurationModuleConfigUpdater {

  @Inject
  public EmeraldConfigUpdater(ModuleGraph moduleGraph, FileChangeTracker tracker) {
    super(moduleGraph, tracker);
  }

  @Override
  public void updateDatabaseLocation(Module module, Path databaseLocation) throws Exception {
    Path databaseConfigPath = module.resolve("config/database-config.xml");
    byte[] updated = ConfigFileTemplates.updateEmeraldDatabaseConfig(databaseConfigPath, "UpgradeDatabase", databaseLocation, isFerrite());
    _tracker.updateFile(databaseConfigPath, updated);
  }

  /**
   * Hook that FerriteConfigUpdater overrides to true, which makes the database entry omit
   * autoupgrade.
   */
  protected boolean isFerrite() {
    return false;
  }

  @Override
  public Module setupBaseModulesAsTarget() throws Exception {
    Module customerModule = _moduleGraph.getCustomerConfigurationModule();
    _tracker.deleteFile(customerModule.resolve("pom.xml"));
    Module extractedBaseModule = prepareUnzippedBaseModule();
    Path pom = _moduleGraph.getRoot().resolve("pom.xml");
    byte[] updated = ConfigFileTemplates.replaceEmeraldPomModules(pom, extractedBaseModule.getName());
    _tracker.updateFile(pom, updated);
    return extractedBaseModule;
  }

  /**
   * Any earlier extraction at modules/<name> is deleted first so that files from a stale copy do
   * not linger. The zip's pom.xml is moved to pom.xml.base on disk, then pom.xml is written back
   * with the same bytes through the tracker, so the tracker records the pom as a file it created.
   */
  private Module prepareUnzippedBaseModule() throws IOException {
    String baseModuleName = _moduleGraph.getBaseModules().get(0).getName();
    ZipModule module = new ZipModule(_moduleGraph.getRoot().resolve("modules/" + baseModuleName  + ".zip"), baseModuleName);
    Path extractedBaseModulePath = _moduleGraph.getRoot().resolve("modules").resolve(baseModuleName);
    if (Files.exists(extractedBaseModulePath)) {
      UpgradeCoreFileUtil.deleteRecursively(extractedBaseModulePath);
    }
    UpgradeCoreFileUtil.copyDirectory(module.getModuleRoot(), extractedBaseModulePath);
    Path pomXml = extractedBaseModulePath.resolve("pom.xml");
    Path pomXmlBase = extractedBaseModulePath.resolve("pom.xml.base");
    Files.move(pomXml, pomXmlBase);
    Files.deleteIfExists(pomXml);
    _tracker.updateFile(pomXml, Files.readAllBytes(pomXmlBase));
    return new PathModule(extractedBaseModulePath);
  }
}
