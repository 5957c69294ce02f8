/*
 * Binds the given installation root and ProductInfo as instances, and binds Installation to
 * InstallationInfo. The @Provides methods then derive Product and Release from ProductInfo, and
 * ModuleGraph and Requirements from the Installation. All of these bindings therefore follow from
 * the two constructor arguments.
 */
package com.elnovio.upgrade.inject;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.products.versions.InstallationInfo;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.products.versions.Requirements;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Defines bindings for the installation path, product information and installation.
 */
public class ProductInfoModule extends AbstractModule {

  private final Path _path;
  private final ProductInfo _productInfo;

  public ProductInfoModule(Path path, ProductInfo productInfo) {
    this._path = path;
    this._productInfo = productInfo;
  }

  protected void configure() {
    bind(Path.class).annotatedWith(InstallationPath.class).toInstance(_path);

    bind(ProductInfo.class).toInstance(_productInfo);
    // As an eager singleton, InstallationInfo is built when the injector is created, so its
    // failures surface there, and every Installation consumer shares one instance.
    bind(Installation.class).to(InstallationInfo.class).asEagerSingleton();
  }

  @Provides
  ModuleGraph createModuleGraph(Installation info) throws IOException {
    return info.getModuleGraph();
  }

  @Provides
  Product createProduct(ProductInfo props) {
    return props.getProduct();
  }

  @Provides
  Release createRelease(ProductInfo props) {
    return props.getRelease();
  }

  @Provides
  Requirements createRequirements(Installation installation) {
    return installation.getToolRequirements();
  }
}
