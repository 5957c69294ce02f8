/*
 * Base for the product config updaters. It holds the module graph and file tracker that subclasses
 * use, and implements the steps common to all of them, so each subclass supplies only the database
 * location and target-module logic. Every write goes through the tracker rather than straight to
 * disk.
 */
package com.elnovio.upgrade.products.config;

import com.elnovio.upgrade.common.ApiStub;
import com.elnovio.upgrade.common.data.DataPredicate;
import com.elnovio.upgrade.products.MemorySettings;
import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.products.server.Ports;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.util.FileChangeTracker;

import java.io.IOException;
import java.nio.file.Path;

public abstract class ConfigurationModuleConfigUpdater implements ConfigUpdater {

  protected final ModuleGraph _moduleGraph;
  protected final FileChangeTracker _tracker;

  protected ConfigurationModuleConfigUpdater(ModuleGraph moduleGraph, FileChangeTracker tracker) {
    _moduleGraph = moduleGraph;
    _tracker = tracker;
  }

  @Override
  public final void updateJettyPorts(Module module, Ports ports) throws IOException {
    StringBuilder builder = new StringBuilder();
    if (ports.getServerPort() != null) {
      builder.append("port.url=").append(ports.getServerPort()).append('\n');
    }
    if (ports.getDebugPort() != null) {
      builder.append("port.debug=").append(ports.getDebugPort()).append('\n');
    }
    if (ports.getStopPort() != null) {
      builder.append("port.stop=").append(ports.getStopPort()).append('\n');
    }
    _tracker.updateFile(module.resolve("etc/jetty.properties"), builder.toString());
  }

  @Override
  public void updatePreload(Module module, String content) throws IOException {
    _tracker.updateFile(module.resolve("config/startup/preload.txt"), content);
  }

  @Override
  public void generateMemorySettings(Module module, MemorySettings memorySettings) throws Exception {
    // The template's placeholders receive max memory first and max perm second.
    Path memoryPropertiesPath = module.getModuleRoot().resolve("etc/memory.properties");
    _tracker.updateFile(memoryPropertiesPath,String.format(ConfigFileTemplates.getMemoryPropertiesTemplate(),memorySettings.getMaxMemory(),memorySettings.getMaxPerm()));
  }

  @Override
  public void copyApiStubs(Module module, DataPredicate predicate) throws Exception {
    // Each stub entry path is taken relative to the module root.
    for (ApiStub.Entry entry : ApiStub.getApiStubData(predicate)) {
      _tracker.updateFile(module.getModuleRoot().resolve(entry.path), entry.data);
    }
  }

}
