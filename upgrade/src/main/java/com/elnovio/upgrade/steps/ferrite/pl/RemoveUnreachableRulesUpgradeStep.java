/*
 * Deletes the rule files that GosuRuleFiles reports as unreachable in the module, logging each one
 * by its module-relative path.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.rules.GosuRuleFiles;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.collection.Seq;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Removes unreachable rule files
 */
public class RemoveUnreachableRulesUpgradeStep extends BaseUpgradeStep {

    protected RemoveUnreachableRulesUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
        Module module = context.getModule();
        // This step only reports and deletes; which files count as unreachable is decided entirely
        // by GosuRuleFiles.
        Seq<Path> rules = new GosuRuleFiles(module).findUnreachableRuleFiles();
        rules.forEach(rule -> logger.info("Removing unreachable rule %s", module.relativize(rule)));
        // Every file is logged before any is deleted, so a dry run shows the same log lines but
        // removes nothing. An empty result logs and deletes nothing.
        if (!config.isDryRun()) {
            rules.forEach(UpgradeCoreFileUtil::delete);
        }
    }
}
