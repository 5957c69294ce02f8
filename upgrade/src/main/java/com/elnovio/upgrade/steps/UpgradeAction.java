package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;

import org.jetbrains.annotations.NotNull;

/**
 * The basic unit of upgrading
 */
public
interface UpgradeAction {

    /**
     * Complete Execution
     *
     * @param context upgrade context
     * @param outLogger output logger
     * @param config common configuration of dry run mode etc
     */
    void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger outLogger, @NotNull UpgradeStepsConfig config);
}
