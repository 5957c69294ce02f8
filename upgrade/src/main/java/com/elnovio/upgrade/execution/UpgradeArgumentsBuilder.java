/*
 * Collects upgrade options through chained setters and turns them into an UpgradeArgumentsImpl.
 * Defaults apply to fields that are not set: the exclusion matcher matches nothing, the step
 * filter accepts every step, the steps config comes from an empty config builder, and equal
 * versions are refused. The product strings, the locations and the installation type factory stay
 * null unless set, and build passes them on unchanged. The product strings are only parsed later,
 * by the getters of the built arguments.
 */
package com.elnovio.upgrade.execution;

import com.elnovio.upgrade.execution.installations.InstallationTypeFactory;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;

import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.function.Predicate;

public final class UpgradeArgumentsBuilder {
    private String sourceProductAndVersion;
    private Path sourceProductLocation;
    /**
     * By default no source file is excluded.
     */
    private PathMatcher sourceExclusionMatcher = (p) -> false;
    private String targetProductAndVersion;
    private Path targetProductLocation;
    /**
     * By default every step passes the filter.
     */
    private Predicate<StepMetadata> stepFilter = (step) -> true;
    private UpgradeStepsConfig upgradeStepsConfig = UpgradeStepsConfig.Builder.upgradeStepConfig().build();
    private UpgradeMode mode;
    /**
     * installationType() on the built arguments calls this factory, so it must be set before that
     * call.
     */
    private InstallationTypeFactory installationTypeFactory;
    /**
     * Starts false, which requires the source version to be strictly older than the target.
     */
    private boolean allowSameVersions;

    public UpgradeArgumentsBuilder(UpgradeMode mode) {
        this.mode = mode;
    }

    public UpgradeArgumentsBuilder withInstallationTypeFactory(InstallationTypeFactory installationTypeFactory) {
        this.installationTypeFactory = installationTypeFactory;
        return this;
    }

    /**
     * Replaces the mode given to the constructor.
     */
    public UpgradeArgumentsBuilder withMode(UpgradeMode mode) {
        this.mode = mode;
        return this;
    }

    public UpgradeArgumentsBuilder withSourceProductAndVersion(String sourceProductAndVersion) {
        this.sourceProductAndVersion = sourceProductAndVersion;
        return this;
    }

    public UpgradeArgumentsBuilder withSource(Path sourceProductLocation) {
        this.sourceProductLocation = sourceProductLocation;
        return this;
    }

    public UpgradeArgumentsBuilder withSourceExclusionMatcher(PathMatcher sourceExclusionMatcher) {
        this.sourceExclusionMatcher = sourceExclusionMatcher;
        return this;
    }

    public UpgradeArgumentsBuilder withTargetProductAndVersion(String targetProductAndVersion) {
        this.targetProductAndVersion = targetProductAndVersion;
        return this;
    }

    public UpgradeArgumentsBuilder withTarget(Path targetProductLocation) {
        this.targetProductLocation = targetProductLocation;
        return this;
    }


    public UpgradeArgumentsBuilder withStepFilter(Predicate<StepMetadata> stepFilter) {
        this.stepFilter = stepFilter;
        return this;
    }

    public UpgradeArgumentsBuilder withUpgradeStepsConfig(UpgradeStepsConfig upgradeStepsConfig) {
        this.upgradeStepsConfig = upgradeStepsConfig;
        return this;
    }

    public UpgradeArgumentsBuilder allowSameVersions(boolean allowSameVersions) {
        this.allowSameVersions = allowSameVersions;
        return this;
    }

    /**
     * Each call creates a new object from the current field values, so setters used afterwards do
     * not change arguments that were already built.
     */
    public UpgradeArguments build() {
        return new UpgradeArgumentsImpl(
                sourceProductAndVersion,
                sourceProductLocation,
                sourceExclusionMatcher,
                targetProductAndVersion,
                targetProductLocation,
                stepFilter,
                upgradeStepsConfig,
                mode,
                installationTypeFactory,
                allowSameVersions
        );
    }
}
