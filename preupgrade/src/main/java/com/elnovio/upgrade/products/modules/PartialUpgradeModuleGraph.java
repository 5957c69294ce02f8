/*
 * Treats the whole installation root as one PathModule, which is both the only module and the
 * customer configuration module. There are therefore no base modules, and the layout always counts
 * as flat.
 */
package com.elnovio.upgrade.products.modules;

import com.google.common.collect.ImmutableList;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.PathModule;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Module graph for a 'partial' installation of a built application.
 */
public class PartialUpgradeModuleGraph implements ModuleGraph {

  private Path root;
  private final PathModule rootModule;

  public PartialUpgradeModuleGraph(Path root) {
    this.root = root;
    this.rootModule = new PathModule(root);
  }

  @NotNull
  @Override
  public Path getRoot() {
    return root;
  }

  @NotNull
  @Override
  public List<Module> getModules() {
    return ImmutableList.of(rootModule);
  }

  @NotNull
  @Override
  public List<Module> getBaseModules() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public Module getCustomerConfigurationModule() {
    // Unlike ModuleGraphBase, no name check applies here: the root module is returned whatever its
    // name.
    return rootModule;
  }

  @Override
  public boolean isConfigurationFlat() {
    return true;
  }
}
