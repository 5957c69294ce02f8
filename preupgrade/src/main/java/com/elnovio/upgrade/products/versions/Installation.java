/*
 * Abstracts an installed product directory, exposing its root, product identity, required tool
 * versions and module graph; DEFAULT_FACTORY builds each from a directory using InstallationInfo's
 * root-only constructor.
 */
package com.elnovio.upgrade.products.versions;

import com.elnovio.upgrade.products.modules.ModuleGraph;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface Installation {

  @NotNull
  Path getRoot();

  @NotNull
  ProductInfo getProductInfo();

  @NotNull
  Requirements getToolRequirements();

  @NotNull
  ModuleGraph getModuleGraph();

  interface Factory {
    @NotNull
    Installation create(Path installDir) throws IOException;
  }

  Factory DEFAULT_FACTORY = InstallationInfo::new;
}
