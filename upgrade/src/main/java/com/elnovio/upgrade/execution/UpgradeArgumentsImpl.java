/*
 * Holds the values gathered by UpgradeArgumentsBuilder and serves them to the upgrade. Most
 * getters return the stored value directly. The two product-and-version strings are parsed into
 * ProductInfo on every call, and any exception from parsing is replaced by a localized
 * DisplayableException that carries the raw string. installationType() hands these arguments to
 * the stored factory on each call, so the factory can read locations, mode and matchers from them.
 */
package com.elnovio.upgrade.execution;

import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.execution.installations.InstallationTypeFactory;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;

import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.function.Predicate;

 /*package*/ final class UpgradeArgumentsImpl implements UpgradeArguments {
    /**
     * Raw text, parsed by getSourceProductAndVersion on every call.
     */
    private final String sourceProductAndVersion;
    private final Path sourceProductLocation;
    private final PathMatcher sourceExclusionMatcher;
    private final String targetProductAndVersion;
    private final Path targetProductLocation;
    private final Predicate<StepMetadata> stepFilter;
    private final UpgradeStepsConfig upgradeStepsConfig;
    private final UpgradeMode mode;
    /**
     * Receives this object in installationType().
     */
    private final InstallationTypeFactory installationTypeFactory;
    /**
     * Set only in the constructor; areSameVersionsAllowed returns it.
     */
    private boolean allowSameVersions;

    /*package*/ UpgradeArgumentsImpl(
            String sourceProductAndVersion,
            Path sourceProductLocation,
            PathMatcher sourceExclusionMatcher,
            String targetProductAndVersion, Path targetProductLocation,
            Predicate<StepMetadata> stepFilter,
            UpgradeStepsConfig upgradeStepsConfig,
            UpgradeMode mode,
            InstallationTypeFactory installationTypeFactory,
            boolean allowSameVersions
    ) {
        this.sourceProductAndVersion = sourceProductAndVersion;
        this.sourceProductLocation = sourceProductLocation;
        this.sourceExclusionMatcher = sourceExclusionMatcher;
        this.targetProductAndVersion = targetProductAndVersion;
        this.targetProductLocation = targetProductLocation;
        this.stepFilter = stepFilter;
        this.upgradeStepsConfig = upgradeStepsConfig;
        this.mode = mode;
        this.installationTypeFactory = installationTypeFactory;
        this.allowSameVersions = allowSameVersions;
    }

    @Override
    public InstallationType installationType() {
        return installationTypeFactory.create(this);
    }

    public ProductInfo getSourceProductAndVersion() {
        // Whatever the exception type, the caller sees the "from.invalid" message with the raw
        // input, and the original exception is not attached.
        try {
        return ProductInfo.create(sourceProductAndVersion);
        } catch (Exception e) {
            throw new DisplayableException("cmdline.upgrade.from.invalid", sourceProductAndVersion);
        }
    }

    public ProductInfo getTargetProductAndVersion() {
        // Same handling as the source, with the "to.invalid" message key.
        try {
            return ProductInfo.create(targetProductAndVersion);
        } catch (Exception e) {
            throw new DisplayableException("cmdline.upgrade.to.invalid", targetProductAndVersion);
        }
    }

    public Predicate<StepMetadata> stepFilter() {
        return stepFilter;
    }

    @Override
    public Path getSourceProductLocation() {
        return sourceProductLocation;
    }

    @Override
    public Path getTargetProductLocation() {
        return targetProductLocation;
    }

    @Override
    public UpgradeStepsConfig createUpgradeStepsConfig() {
        return upgradeStepsConfig;
    }

    @Override
    public PathMatcher sourceFilesExclusion() {
        // Used to leave matching files of the source out.
        return sourceExclusionMatcher;
    }


    @Override
    public UpgradeMode mode() {
        return mode;
    }

    @Override
    public boolean areSameVersionsAllowed() {
        return allowSameVersions;
    }
}
