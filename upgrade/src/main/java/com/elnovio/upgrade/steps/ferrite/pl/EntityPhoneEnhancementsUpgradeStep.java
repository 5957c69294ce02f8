/*
 * Runs only for the customer configuration module: phone columns are grouped per entity, and one
 * generator instance writes enhancements from that map.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.CustomPhoneNumbersEnhancementGenerator;
import com.elnovio.upgrade.steps.util.FileUtils;
import com.elnovio.upgrade.steps.util.PhoneNumberUtils;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

/**
 * Generates phone enhancements for every entity of the customer configuration module that has phone columns.
 * On a dry run the generated enhancements are deleted again.
 */
public class EntityPhoneEnhancementsUpgradeStep extends BaseUpgradeStep {

    protected EntityPhoneEnhancementsUpgradeStep(final StepMetadata metadata) {
        super(metadata);
    }

    @Override
    public void execute(
            @NotNull final UpgradeContext context,
            @NotNull final UpgradeStepLogger logger,
            @NotNull final UpgradeStepsConfig config) {

        com.elnovio.upgrade.products.versions.Module module = context.getModule();
        if (FileUtils.isCustomerConfiguration(module)) {
            // The same map drives both generation and, on a dry run, deletion, so deletion is
            // requested for the same entity keys that generation received.
            Map<String, List<Element>> entityPhoneElements = PhoneNumberUtils.findEntitiesWithPhoneColumns(module);
            CustomPhoneNumbersEnhancementGenerator generator = new CustomPhoneNumbersEnhancementGenerator(context, logger);
            generator.generateEnhancements(entityPhoneElements);

            // Deletion comes after generation within the same call, so a dry run still goes
            // through the full generation path before removing its output.
            if (config.isDryRun()) {
                generator.deleteEnhancements(entityPhoneElements.keySet());
            }
        }
    }
}
