/*
 * For customer-configuration modules only, this step finds the entities that have phone columns as
 * a map from a string key to their phone column elements. It rewrites the phone mappers from that
 * map, then upgrades the phone plugin with just the map's keys.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.ferrite.pl.phone.PhoneMapperUpgrader;
import com.elnovio.upgrade.steps.ferrite.pl.phone.PhonePluginUpgrader;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.FileUtils;
import com.elnovio.upgrade.steps.util.PhoneNumberUtils;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

/**
 * Upgrades the phone number mappers and the phone plugin for all entities with phone columns.
 * <p>
 * Only applies to the customer configuration module.
 */

public class EntityPhoneMappersUpgradeStep extends BaseUpgradeStep {

    protected EntityPhoneMappersUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
        Module module = context.getModule();
        // Other modules are skipped without any log output.
        if (FileUtils.isCustomerConfiguration(module)) {
            // The lookup runs once and both upgraders share its result, so they work on the same
            // entities.
            Map<String, List<Element>> entityPhoneElementsMap = PhoneNumberUtils.findEntitiesWithPhoneColumns(module);
            new PhoneMapperUpgrader(context, logger, config).upgrade(entityPhoneElementsMap);
            // The plugin upgrader gets only the keys; the column elements are used by the mapper
            // upgrader alone.
            new PhonePluginUpgrader(module, logger, config).upgradePlugin(entityPhoneElementsMap.keySet());
        }
    }
}
