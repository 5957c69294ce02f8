/*
 * Loads product info from the first "modules" subdirectory that holds a regular
 * "product.properties" file, then builds a ProductInfo from its properties.
 */
package com.elnovio.upgrade.util;

import com.elnovio.upgrade.products.versions.ProductInfo;

import io.vavr.collection.Stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

class DefaultProductInfoResolver implements ProductInfoResolver {
  private final Path path;

  DefaultProductInfoResolver(Path path) {
    this.path = path;
  }

  @Override
  @NotNull
  public ProductInfo resolve() {
    Properties props = new Properties();
    try (InputStream stream = Files.newInputStream(locateProductProperties())) {
      props.load(stream);
      return ProductInfo.create(props);
    } catch (Exception e) {
      throw new MissingProductInfoException("cmdline.productLocation.invalid", path);
    }
  }

  private Path locateProductProperties() throws IOException {
    try (DirectoryStream<Path> modules = Files.newDirectoryStream(path.resolve("modules"))) {
      // Module order follows the directory stream, which fixes no order. On an empty result,
      // head() throws, and resolve turns that into the missing-info exception.
      return Stream.ofAll(modules)
        .map(module -> module.resolve("product.properties"))
        .filter(Files::isRegularFile)
        .head();
    }
  }
}
