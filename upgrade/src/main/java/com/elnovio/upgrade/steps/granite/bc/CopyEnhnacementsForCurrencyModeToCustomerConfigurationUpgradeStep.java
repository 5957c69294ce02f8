/*
 * Creates a set of enhancements in a configuration only when its multicurrency display mode
 * matches the step's "currency" parameter. The constructor reads the enhancement map and the
 * wanted mode from the step metadata once. execute then resolves config/config.xml in the first
 * configuration module of the source and asks CurrencyDisplayModeDetector for the mode. On a match
 * it hands the map to CommonCreateEnhancementsLogic.
 */
package com.elnovio.upgrade.steps.granite.bc;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.CommonCreateEnhancementsLogic;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CopyEnhnacementsForCurrencyModeToCustomerConfigurationUpgradeStep extends BaseUpgradeStep {
  private final Map<String, String> enhancements;
  private final String currency;

  public CopyEnhnacementsForCurrencyModeToCustomerConfigurationUpgradeStep(StepMetadata metadata) {
    super(metadata);
    this.enhancements = CommonCreateEnhancementsLogic.enhancements(metadata);
    // A missing value becomes "", which never matches, because the detector drops empty modes.
    this.currency = metadata.getParameters()
        .map()
        .get("currency")
        .value()
        .orElse("");
  }

  @Override
  public void execute(@NotNull UpgradeContext upgradeContext, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
    var configXml = upgradeContext.source()
        .configurationModules()
        .get(0)
        .resolve("config/config.xml");
    var mode = CurrencyDisplayModeDetector.currencyMode(configXml);

    if (mode.isPresent() && Objects.equals(mode.get(), currency)) {
      CommonCreateEnhancementsLogic.createEnhancements(enhancements, upgradeContext, logger, config);
    }
  }
}
