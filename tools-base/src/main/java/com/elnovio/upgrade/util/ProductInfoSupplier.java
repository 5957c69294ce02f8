package com.elnovio.upgrade.util;

import com.elnovio.upgrade.products.versions.ProductInfo;

import io.vavr.collection.Iterator;
import io.vavr.control.Option;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class ProductInfoSupplier {

    public static final String PRODUCT_PROPERTIES = "product.properties";


    /**
     * Return ProductInfo read from the first product.properties file found in a module directory.
     *
     * @param productLocation a path to the product root directory; product.properties is looked up in
     *                        {@code modules/<module>/product.properties}.
     * @return ProductInfo with product.properties
     * @throws MissingProductInfoException if no product.properties file can be found or read
     */
    @NotNull
    public static ProductInfo resolveProductInfo(final Path productLocation) {
        // An empty result at any step ends in MissingProductInfoException carrying the given
        // location.
        return locateProductProperties(productLocation)
            .flatMap(UpgradeCoreFileUtil::readProperties)
            .map(ProductInfo::create)
            .getOrElseThrow(() -> new MissingProductInfoException("cmdline.productLocation.invalid", productLocation));
    }

    private static Option<Path> locateProductProperties(final Path productLocation) {
        // Modules are tried in directory-stream order, which is unspecified. With several modules,
        // which product.properties wins is not fixed.
        try (DirectoryStream<Path> modules = Files.newDirectoryStream(productLocation.resolve("modules"))) {
            return Iterator.ofAll(modules)
                .map(module -> module.resolve(PRODUCT_PROPERTIES))
                .find(Files::isRegularFile);
        } catch (IOException e) {
            // A missing or unreadable modules directory gives none, which the caller reports as
            // missing product info.
            return Option.none();
        }
    }

    private ProductInfoSupplier() {
    }
}
