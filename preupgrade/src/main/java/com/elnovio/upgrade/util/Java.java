package com.elnovio.upgrade.util;

import com.google.inject.ImplementedBy;

/**
 * The Java installation that runs the server.
 */
@ImplementedBy(JavaCommandLine.class)
public interface Java {
    /**
     * Returns the version and word size of the Java installation, e.g. "1.8" on a 64-bit JVM.
     */
    Info getInfo() throws Exception;

    final class Info {
        public final boolean bits64;
        public final String version;

        public Info(final boolean bits64, final String version) {
            this.bits64 = bits64;
            this.version = version;
        }
    }
}
