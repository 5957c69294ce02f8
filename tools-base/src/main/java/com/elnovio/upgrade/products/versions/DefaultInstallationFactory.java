/*
 * Builds a complete Installation for a root directory, with product information resolved from that
 * same root by ProductInfoSupplier.
 */
package com.elnovio.upgrade.products.versions;

import com.elnovio.upgrade.util.ProductInfoSupplier;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class DefaultInstallationFactory implements InstallationFactory {
    @Override
    @NotNull
    public Installation create(Path root) {
        return Installation.completeInstallation(root, ProductInfoSupplier.resolveProductInfo(root));
    }
}
