package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.steps.logging.NoInfoUpgradeStepLogger;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A list of upgrade steps with support for dry run. Each step is first executed in dry run mode
 * with info output suppressed, and only then executed with the given configuration.
 */
public class StopOnFailureStepList extends BaseUpgradeStep {

    private final List<UpgradeStep> steps;

    public StopOnFailureStepList(List<UpgradeStep> steps, StepMetadata metadata) {
        super(metadata);
        this.steps = steps;
    }

    @Override
    public void execute(@NotNull UpgradeContext context, UpgradeStepLogger logger, UpgradeStepsConfig config) {
        // Each step gets a dry run first, with info output suppressed and a fresh config that has
        // diffs off and file-set restrictions on. Only then does the real run use the given
        // config. If either run throws, the remaining steps do not run.
        steps.forEach(step -> {
            step.execute(context, new NoInfoUpgradeStepLogger(logger),
                         UpgradeStepsConfig.Builder.upgradeStepConfig().withDryRun(true).build());
            step.execute(context, logger, config);
        });
    }

    @Override
    public @NotNull List<UpgradeStep> children() {
        // Returns the list passed at construction, not a copy.
        return steps;
    }
}
