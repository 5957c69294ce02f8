/*
 * Logging contract for upgrade steps. The varargs defaults format with String.format and delegate
 * to the single-message methods.
 */
package com.elnovio.upgrade.steps.logging;

public interface UpgradeStepLogger {
    void info(String message);

    void warning(String message, Throwable exception);

    void error(String message, Throwable exception);

    default void info(String message, Object... optionalArguments) {
        info(String.format(message, optionalArguments));
    }

    default void warning(String message, Object... optionalArguments) {
        // The cast picks the Throwable overload; an untyped null would be ambiguous with this
        // varargs method.
        warning(String.format(message, optionalArguments), (Throwable) null);
    }

    default void error(String message, Object... optionalArguments) {
        error(String.format(message, optionalArguments), (Throwable) null);
    }
}
