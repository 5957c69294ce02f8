/*
 * Wraps another logger so that informational messages are dropped and warnings pass through to it.
 * Errors are not logged at all but thrown as RuntimeException, which stops the caller at the first
 * error.
 */
package com.elnovio.upgrade.steps.logging;

public class NoInfoUpgradeStepLogger implements UpgradeStepLogger {

    private final UpgradeStepLogger log;

    public NoInfoUpgradeStepLogger(final UpgradeStepLogger log) {
        this.log = log;
    }

    @Override
    public void info(final String message) {

    }

    /**
     * Overriding the varargs form skips the default's String.format call, so the arguments are
     * never formatted.
     */
    @Override
    public void info(final String message, final Object... optionalArguments) {

    }

    @Override
    public void warning(final String message, final Throwable exception) {
        log.warning(message, exception);
    }

    @Override
    public void warning(final String message, final Object... optionalArguments) {
        log.warning(message, optionalArguments);
    }

    @Override
    public void error(final String message, final Throwable exception) {
        throw new RuntimeException(message, exception);
    }

    @Override
    public void error(final String message, final Object... optionalArguments) {
        throw new RuntimeException(String.format(message, optionalArguments));
    }
}
