/*
 * Runs FixBrokenEmeraldTriggerUpgrader over each PCF file of the module, parsed as an XML
 * document. UpgradeStepHelper selects the PCF file set and applies the given logger and config.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.ferrite.pl.fix.emerald.trigger.FixBrokenEmeraldTriggerUpgrader;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Fixes broken Emerald triggers in PCF files
 */

public class FixBrokenEmeraldTriggerUpgradeStep extends BaseUpgradeStep {

    protected FixBrokenEmeraldTriggerUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override
    public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
        // A new upgrader is built for each document, so no state carries over from one PCF file to
        // the next.
        new UpgradeStepHelper(context.getModule(), logger, config)
                .withXmlUpgrader(doc -> new FixBrokenEmeraldTriggerUpgrader(doc).upgrade())
                .upgrade(PredefinedUpgradeStepFileSet.PCFS);
    }
}
