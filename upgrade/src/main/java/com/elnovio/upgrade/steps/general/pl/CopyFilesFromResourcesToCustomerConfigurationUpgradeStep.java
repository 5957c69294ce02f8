/*
 * An upgrade step that copies classpath resources into the customer configuration module. The
 * resource-to-folder map is read from the step metadata once, at construction. Each execute call
 * hands that map, with the current context, logger and config, to CommonCreateEnhancementsLogic.
 */
package com.elnovio.upgrade.steps.general.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.CommonCreateEnhancementsLogic;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CopyFilesFromResourcesToCustomerConfigurationUpgradeStep extends BaseUpgradeStep  {
    private final Map<String, String> enhancements;

    public CopyFilesFromResourcesToCustomerConfigurationUpgradeStep(final StepMetadata metadata) {
        super(metadata);
        // Parsing here means a bad or missing "copyResources" entry surfaces when the step is
        // built, not when it runs.
        this.enhancements = CommonCreateEnhancementsLogic.enhancements(metadata);
    }

    @Override
    public void execute(@NotNull final UpgradeContext upgradeContext,
                        @NotNull final UpgradeStepLogger log,
                        @NotNull final UpgradeStepsConfig upgradeStepsConfig) {
        CommonCreateEnhancementsLogic.createEnhancements(enhancements, upgradeContext, log, upgradeStepsConfig);
    }
}
