package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.StopOnFailureStepList;
import com.elnovio.upgrade.steps.UpgradeStep;
import com.elnovio.upgrade.steps.general.pl.CopyFilesFromResourcesToCustomerConfigurationUpgradeStep;

import io.vavr.API;
import io.vavr.CheckedFunction1;

import java.io.Serializable;
import java.util.List;

/**
 * Upgrades the phone field type by running these steps in order, stopping on the first failure:
 * <ul>
 * <li>Entity phone enhancements</li>
 * <li>Phone mappers and phone plugin</li>
 * <li>Country phone code and extension fields</li>
 * <li>Copying files from the resources to the customer configuration</li>
 * </ul>
 */
public class UpgradePhoneTypeUpgradeStep extends StopOnFailureStepList {

    public UpgradePhoneTypeUpgradeStep(StepMetadata metadata) {
        super(subSteps(metadata), metadata);
    }

    private static List<UpgradeStep> subSteps(StepMetadata metadata) {
        // Order matters. The list stops at the first failing step, so each step runs only after
        // all earlier ones succeeded.
        return API.<Class<? extends BaseUpgradeStep>>List(
                EntityPhoneEnhancementsUpgradeStep.class,
                EntityPhoneMappersUpgradeStep.class,
                AddCountryPhoneCodeAndExtensionUpgradeStep.class,
                CopyFilesFromResourcesToCustomerConfigurationUpgradeStep.class)

                .map(API.unchecked((CheckedFunction1<Class<? extends BaseUpgradeStep>, BaseUpgradeStep> & Serializable) c -> c.getDeclaredConstructor(StepMetadata.class).newInstance(metadata.withName(StepMetadata.nameFromClassName(c.getName())))))
                .map(UpgradeStep.class::cast)
                .asJava();
    }
}
