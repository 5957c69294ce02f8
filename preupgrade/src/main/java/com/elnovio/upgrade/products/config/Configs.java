/*
 * Fills in a missing config file in the top module by copying the nearest copy found further down
 * the module stack.
 */
package com.elnovio.upgrade.products.config;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.util.FileChangeTracker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class Configs {

  /**
   * moduleStack.get(0) is the top module. If the file already exists there nothing happens, and if
   * no lower module has it nothing is written. An empty stack throws from get(0).
   */
  public static void copyBaseConfiguration(List<Module> moduleStack, FileChangeTracker changeTracker, String relativePath) throws IOException {
    Path topPath = getTopModulePath(moduleStack, relativePath);
    if (!Files.exists(topPath)) {
      Path basePath = findBaseVersion(moduleStack, relativePath);
      if (basePath != null) {
         changeTracker.updateFile(topPath, Files.readAllBytes(basePath));
      }
    }
  }

  private static Path getTopModulePath(List<Module> moduleStack, String relativePath) {
    return moduleStack.get(0).resolve(relativePath);
  }

  private static Path findBaseVersion(List<Module> moduleStack, String relativePath) {
    // Modules are searched in stack order after the top one, and the first match wins.
    for (Module module : moduleStack.subList(1, moduleStack.size())) {
      Path path = module.resolve(relativePath);
      if (Files.exists(path)) {
        return path;
      }
    }
    return null;
  }

  private Configs() {
  }

}
