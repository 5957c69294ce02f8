package com.elnovio.upgrade.util;

/**
 * The operating system this program runs on.
 */
public final class OS {
    private OS() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
