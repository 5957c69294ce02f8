/*
 * Exit codes a command-line tool can end with, each tied to a process exit value.
 */
package com.elnovio.upgrade.cmdline;

import io.vavr.API;

import java.util.Objects;

public enum CommandLineExitStatus {
    OK(0),
    INCOMPLETE(1),
    CANCELLED(2),
    UNKNOWN_FILE_TYPE(3),
    HEADLESS(4), FAILED(127);

    private final int value;

    CommandLineExitStatus(final int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns the first constant whose numeric value equals the argument, or null when none does;
     * for example 127 gives FAILED, while 5 or null gives null.
     */
    public static CommandLineExitStatus valueOf(Integer value) {
        return API.List(CommandLineExitStatus.values()).find(s -> Objects.equals(s.value, value)).getOrNull();
    }
}
