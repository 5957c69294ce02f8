/*
 * Collects what is known about one installed product directory: its product identity, the tool
 * versions its build properties require, and a module graph whose type depends on the product's
 * release. Everything is gathered in the constructor, so getters only return stored fields, and
 * I/O or unsupported-release errors surface from construction.
 */
package com.elnovio.upgrade.products.versions;

import com.google.inject.Inject;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.inject.InstallationPath;
import com.elnovio.upgrade.products.modules.CarbonModuleGraph;
import com.elnovio.upgrade.products.modules.DiamondModuleGraph;
import com.elnovio.upgrade.products.modules.EmeraldModuleGraph;
import com.elnovio.upgrade.products.modules.FerriteModuleGraph;
import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.util.ProductInfoResolver;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class InstallationInfo implements Installation {

  @NotNull private final Path root;

  @NotNull private final ModuleGraph moduleGraph;
  @NotNull private final ProductInfo productInfo;
  @NotNull private final Requirements requirements;

  /**
   * Resolves product info from the directory itself; Installation.DEFAULT_FACTORY binds to this
   * constructor.
   */
  public InstallationInfo(@NotNull Path root) throws IOException {
    this(root, ProductInfoResolver.create(root).resolve());
  }

  @Inject
  public InstallationInfo(@InstallationPath @NotNull Path root, @NotNull ProductInfo productInfo) throws IOException {
    this.root = root;
    this.productInfo = productInfo;
    requirements = Requirements.fromBuildProperties(this.root);
    // getRelease throws IllegalArgumentException for unsupported product/version pairs, before any
    // graph is built.
    moduleGraph = createModuleGraph(root, productInfo.getRelease());
  }

  /**
   * GRANITE reuses the Ferrite graph; any release without a case throws IllegalArgumentException.
   */
  private static ModuleGraph createModuleGraph(Path root, @NotNull Release release) throws IOException {
    switch (release) {
      case CARBON:
        return new CarbonModuleGraph(root);
      case DIAMOND:
        return new DiamondModuleGraph(root);
      case EMERALD:
        return new EmeraldModuleGraph(root);
      case FERRITE:
        return new FerriteModuleGraph(root);
      case GRANITE:
        return new FerriteModuleGraph(root);
      default:
        throw new IllegalArgumentException(String.format("Unsupported release '%s'", release));
    }
  }

  @NotNull
  @Override
  public ModuleGraph getModuleGraph() {
    return moduleGraph;
  }

  @NotNull
  @Override
  public Requirements getToolRequirements() {
    return requirements;
  }

  @NotNull
  @Override
  public Path getRoot() {
    return root;
  }

  @NotNull
  @Override
  public ProductInfo getProductInfo() {
    return productInfo;
  }

  @Override
  public String toString() {
    // Relies on ProductInfo's "name version" form, giving "<name> <version> at <root>".
    return productInfo + " at " + root;
  }
}
