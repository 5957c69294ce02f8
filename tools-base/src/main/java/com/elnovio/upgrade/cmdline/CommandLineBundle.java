/*
 * Gives command-line code a freshly built message bundle on each call.
 */
package com.elnovio.upgrade.cmdline;

public class CommandLineBundle {
    public static CmdlineResourceBundle defaultBundle() {
        return new CmdlineResourceBundle();
    }
}
