package com.elnovio.upgrade.execution;

import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;

/**
 * Step logger that can also log localized messages.
 */
public interface UpgradeExecutionLogger extends UpgradeStepLogger {
    /**
     * Logs a localized line for the given message key.
     */
    void localized(String key, Object... args);
}
