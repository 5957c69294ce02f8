/*
 * Builds the installations used when upgrading a complete product from the parsed arguments.
 * temp() places its installation at a path derived from the target location yet reads product info
 * from the source location; target() uses the target location for both, after checking it is a
 * directory.
 */
package com.elnovio.upgrade.execution.installations;

import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.common.util.UpgradeCommonConstants;
import com.elnovio.upgrade.execution.InstallationType;
import com.elnovio.upgrade.execution.UpgradeArguments;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.util.ProductInfoSupplier;

import java.nio.file.Files;
import java.nio.file.Path;

final class Complete implements InstallationType {
    private final UpgradeArguments arguments;

    Complete(UpgradeArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public Installation temp() {
        return installation(UpgradeCommonConstants.tempPath(arguments.getTargetProductLocation()),
                arguments.getSourceProductLocation());
    }

    @Override
    public Installation target() {
        // A missing or non-directory target raises a displayable error naming the path, before any
        // product info is resolved.
        if (!Files.isDirectory(arguments.getTargetProductLocation())) {
            throw new DisplayableException("cmdline.productLocation.invalid", arguments.getTargetProductLocation());
        }
        return installation(arguments.getTargetProductLocation(), arguments.getTargetProductLocation());
    }

    private static Installation installation(Path root, Path original) {
        return Installation.completeInstallation(root, ProductInfoSupplier.resolveProductInfo(original));
    }
}
