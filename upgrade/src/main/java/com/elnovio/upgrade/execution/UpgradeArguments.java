package com.elnovio.upgrade.execution;

import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;

import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.function.Predicate;

/**
 * Inputs for one upgrade run. Upgrade reads the paths, mode, step filter and config from here.
 */
public interface UpgradeArguments {
    /**
     * @return the prior product name and version parsed from the user-provided String
     */
    ProductInfo getSourceProductAndVersion();

    /**
     * Target counterpart of the source product and version.
     */
    ProductInfo getTargetProductAndVersion();

    Predicate<StepMetadata> stepFilter();

    /**
     * @return the path to the prior product root directory
     */
    Path getSourceProductLocation();

    Path getTargetProductLocation();

    UpgradeStepsConfig createUpgradeStepsConfig();

    /**
     * @return PathMatcher for excluding files from the source
     */
    PathMatcher sourceFilesExclusion();

    /**
     * @return implementation-specific Installation
     */
    InstallationType installationType();

    /**
     * The mode specifies the way the TEMP is populated.
     */
    UpgradeMode mode();

    /**
     *
     * @return true if same versions are allowed during upgrade
     */
    default boolean areSameVersionsAllowed() {
        // By default the source version must be strictly older than the target.
        return false;
    }
}
