/*
 * Abstracts how an Installation is built from its root directory.
 */
package com.elnovio.upgrade.products.versions;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface InstallationFactory {
    @NotNull
    Installation create(Path root);
}
