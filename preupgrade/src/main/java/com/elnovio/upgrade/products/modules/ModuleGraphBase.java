/*
 * Shared ModuleGraph implementation. Subclasses pass the root, their computed module list and the
 * flat flag to the constructor. The final accessors then derive the configuration and base modules
 * by matching the name "configuration".
 */
package com.elnovio.upgrade.products.modules;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.upgrade.products.versions.Module;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base implementation for {@link ModuleGraph}.
 */
public abstract class ModuleGraphBase implements ModuleGraph {

  private static final Predicate<Module> CONFIGURATION_MODULE = module -> module.getName().equals("configuration");
  private final Path root;
  private final List<Module> modules;
  private final boolean configurationFlat;

  protected ModuleGraphBase(@NotNull Path root, @NotNull List<Module> modules, boolean configurationFlat) {
    this.root = root;
    // Snapshots the given list, which also materialises lazy views such as Lists.transform; a null
    // element makes copyOf throw.
    this.modules = ImmutableList.copyOf(modules);
    this.configurationFlat = configurationFlat;
  }

  @Override
  @NotNull
  public final Path getRoot() {
    return root;
  }

  @Override
  public final boolean isConfigurationFlat() {
    return configurationFlat;
  }

  @Override
  @NotNull
  public final List<Module> getModules() {
    return modules;
  }

  @Override
  @NotNull
  public final List<Module> getBaseModules() {
    // Returns a fresh mutable list of every module except those named configuration, in graph
    // order.
    return Lists.newArrayList(Iterables.filter(getModules(), Predicates.not(CONFIGURATION_MODULE)));
  }

  @Override
  @NotNull
  public final Module getCustomerConfigurationModule() {
    // Returns the first module named configuration; find throws NoSuchElementException when none
    // exists.
    return Iterables.find(getModules(), CONFIGURATION_MODULE);
  }
}
