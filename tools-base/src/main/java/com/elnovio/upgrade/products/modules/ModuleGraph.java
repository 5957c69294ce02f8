package com.elnovio.upgrade.products.modules;

import com.elnovio.upgrade.products.versions.Module;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The module graph represents:
 * <ul>
 * <li>the list of modules {@link #getModules()} that are to be handled across the diff and merging operations.</li>
 * <li>the customer configuration module {@link #getCustomerConfigurationModule()}</li>
 * <li>the list of modules of the base product</li>
 * </ul>
 * The list of configuration modules (to exclude in global operations but include in the diff operation) is
 * also available through {@link #configurationModules()}.
 */
public interface ModuleGraph {

  /**
   * The list of modules considered for the upgrade.
   */
  @NotNull
  List<Module> getModules();

  /**
   * All modules except the one named "configuration".
   */
  @NotNull
  List<Module> baseModules();

  /**
   * The customer configuration module.
   */
  @NotNull
  Module getCustomerConfigurationModule();

  /**
   * The list of customer configuration modules.
   */
  @NotNull
  default List<Module> configurationModules() {
    return Collections.singletonList(getCustomerConfigurationModule());
  }

  /**
   * The name must match exactly one module. ModuleGraphBase throws NoSuchElementException on zero
   * or several matches.
   */
  @NotNull
  Module uniqueModule(String moduleName);

  /**
   * Carbon and Diamond graphs pass false. Partial-upgrade and post-Diamond graphs pass true.
   */
  boolean isConfigurationFlat();
}
