/*
 * Holds three run-wide flags (dry run, diff display and ignoring file-set restrictions), which are
 * built through the nested Builder. Its build() copies the builder's current flags into a new
 * immutable instance.
 */
package com.elnovio.upgrade.steps;

/**
 * Immutable instance common to all upgrade steps
 */
public class UpgradeStepsConfig {
    private final boolean isDryRun;
    private final boolean showDiffs;
    private final boolean ignoreFileSetRestrictions;

    private UpgradeStepsConfig(boolean isDryRun, boolean showDiffs, boolean ignoreFileSetRestrictions) {
        this.isDryRun = isDryRun;
        this.showDiffs = showDiffs;
        this.ignoreFileSetRestrictions = ignoreFileSetRestrictions;
    }

    public boolean isDryRun() {
        return isDryRun;
    }

    public boolean showDiffs() {
        return showDiffs;
    }

    public boolean ignoreFileSetRestrictions() {
        return ignoreFileSetRestrictions;
    }

    public static final class Builder {
        /**
         * Unset flags stay false, so upgradeStepConfig().build() yields a config with every option
         * off.
         */
        private boolean isDryRun;
        private boolean showDiffs;
        private boolean ignoreFileSetRestrictions;

        /**
         * Package-private, so code outside this package gets builders through upgradeStepConfig().
         */
        Builder() {
        }

        public static Builder upgradeStepConfig() {
            return new Builder();
        }

        public Builder withDryRun(boolean isDryRun) {
            this.isDryRun = isDryRun;
            return this;
        }

        public Builder withShowDiffs(boolean showDiffs) {
            this.showDiffs = showDiffs;
            return this;
        }

        public Builder withIgnoreFileSetRestrictions(boolean ignoreFileSetRestrictions) {
            this.ignoreFileSetRestrictions = ignoreFileSetRestrictions;
            return this;
        }

        /**
         * Each call creates a fresh object, so later with... calls on the same builder do not
         * alter configs already built.
         */
        public UpgradeStepsConfig build() {
            return new UpgradeStepsConfig(isDryRun, showDiffs, ignoreFileSetRestrictions);
        }
    }
}
