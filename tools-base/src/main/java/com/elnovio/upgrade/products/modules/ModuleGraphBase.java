/*
 * An immutable, ordered sequence of modules plus a flat-configuration flag. Every lookup filters
 * by name through Module.hasName, and the name "configuration" marks the customer module.
 */
package com.elnovio.upgrade.products.modules;

import com.elnovio.upgrade.products.versions.Module;

import io.vavr.collection.Seq;
import io.vavr.collection.Vector;

import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class ModuleGraphBase implements ModuleGraph {

  private static final String CONFIGURATION = "configuration";

  private final Seq<Module> modules;

  private final boolean configurationFlat;

  public ModuleGraphBase(@NotNull List<Module> modules, boolean configurationFlat) {
    // Vector.ofAll copies the elements, so later changes to the caller's list do not affect this
    // graph.
    this.modules = Vector.ofAll(modules);
    this.configurationFlat = configurationFlat;
  }

  @Override
  public final boolean isConfigurationFlat() {
    return this.configurationFlat;
  }

  @Override
  @NotNull
  public final List<Module> getModules() {
    return this.modules.asJava();
  }

  @Override
  @NotNull
  public final List<Module> baseModules() {
    // Removes each module named configuration and keeps the order of the rest.
    return this.modules.reject(Module.hasName(CONFIGURATION)).asJava();
  }

  /**
   * The customer configuration module.
   */
  @Override
  @NotNull
  public final Module getCustomerConfigurationModule() {
    return uniqueModule(CONFIGURATION);
  }

  @Override
  @NotNull
  public final Module uniqueModule(String name) {
    // singleOption is empty on zero or on several matches, so both a missing and a duplicated name
    // throw NoSuchElementException with the name as its message.
    return this.modules.filter(Module.hasName(name)).singleOption()
      .getOrElseThrow(() -> new NoSuchElementException(name));
  }

}
