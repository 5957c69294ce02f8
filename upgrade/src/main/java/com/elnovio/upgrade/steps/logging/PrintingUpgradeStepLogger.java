package com.elnovio.upgrade.steps.logging;

import com.elnovio.upgrade.common.util.MessageBundle;
import com.elnovio.upgrade.execution.UpgradeExecutionLogger;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints the upgrade's messages: information as bare lines on the console logger, warnings and
 * errors on this class's logger with their level. Localized messages come from the bundle.
 */
public class PrintingUpgradeStepLogger implements UpgradeExecutionLogger {

    private final Logger console = LoggerFactory.getLogger("console");
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final MessageBundle bundle;

    @Inject
    public PrintingUpgradeStepLogger(final MessageBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void localized(final String key, final Object... args) {
        info(bundle.message(key, args));
    }

    @Override
    public void info(final String message) {
        console.info(message);
    }

    @Override
    public void warning(final String message, final Throwable exception) {
        logger.warn(message, exception);
    }

    @Override
    public void error(final String message, final Throwable exception) {
        logger.error(message, exception);
    }
}
