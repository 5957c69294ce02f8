/*
 * Gives a step the source and target installations, the module being processed and a service
 * lookup. Product info and the target module root are derived from the two installations.
 */
package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.common.version.Version;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.ProductInfo;

import java.nio.file.Path;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * To be passed to upgrade step implementations
 */
public interface UpgradeContext {

    @NotNull Installation source();

    @NotNull Installation target();

    @NotNull
    default Path getModuleRoot() {
        return getModule().getModuleRoot();
    }


    // Root of the first configuration module of the target installation
    @NotNull
    default Path getTargetModuleRoot() {
        // Assumes the target has at least one configuration module, since get(0) fails on an empty
        // collection.
        return target().configurationModules().get(0).getModuleRoot();
    }

    @NotNull
    Module getModule();

    @NotNull
    default ProductInfo newProduct() {
        return target().getProductInfo();
    }

    @NotNull
    default ProductInfo oldProduct() {
        return source().getProductInfo();
    }

    @NotNull <T> Optional<T> getService(@NotNull Class<T> type);

    @NotNull
    default <T> T requireService(@NotNull Class<T> type) {
        // An absent service becomes an IllegalStateException naming the requested class, for
        // callers that cannot proceed without it.
        return getService(type).orElseThrow(() -> new IllegalStateException("Service not found " + type));
    }

    // Programmatic API

    default boolean newProductIsOlderThan(@NotNull Version version) {
        return newProduct().isOlderThan(version);
    }
}
