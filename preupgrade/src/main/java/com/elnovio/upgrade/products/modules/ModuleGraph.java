package com.elnovio.upgrade.products.modules;

import com.elnovio.upgrade.products.versions.Module;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to inspect the graph of {@link Module modules} for an installation.
 */
public interface ModuleGraph {

  /**
   * Gets the root of the installation for this module graph.
   */
  @NotNull Path getRoot();

  /**
   * Gets the list of {@link Module}s for this module graph.
   */
  @NotNull List<Module> getModules();

  /**
   * Gets the list of {@link Module}s that represent the base application.
   */
  @NotNull List<Module> getBaseModules();

  /**
   * Returns the customer configuration {@link Module} for this installation.
   */
  @NotNull Module getCustomerConfigurationModule();

  /**
   * Returns true if this product has a 'flat' configuration layout.
   */
  boolean isConfigurationFlat();
}
