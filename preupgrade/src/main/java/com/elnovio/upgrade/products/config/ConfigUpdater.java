/*
 * Contract for rewriting an install's config files for an upgrade run: server ports, database
 * location, preload content, memory settings, API stubs, and switching the build target to the
 * base modules. setupBaseModulesAsTarget returns the module chosen as the new target.
 */
package com.elnovio.upgrade.products.config;

import com.elnovio.upgrade.common.data.DataPredicate;
import com.elnovio.upgrade.products.MemorySettings;
import com.elnovio.upgrade.products.server.Ports;
import com.elnovio.upgrade.products.versions.Module;

import java.nio.file.Path;

public interface ConfigUpdater {

  void updateJettyPorts(Module module, Ports ports) throws Exception;

  void updateDatabaseLocation(Module module, Path databaseLocation) throws Exception;

  void updatePreload(Module module, String content) throws Exception;

  void generateMemorySettings(Module module, MemorySettings memorySettings) throws Exception;

  Module setupBaseModulesAsTarget() throws Exception;

  void copyApiStubs(Module module, DataPredicate predicate) throws Exception;

}
