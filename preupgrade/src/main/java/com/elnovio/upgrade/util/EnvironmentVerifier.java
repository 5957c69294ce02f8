package com.elnovio.upgrade.util;

import com.google.inject.Inject;
import com.elnovio.upgrade.PreupgradeBundle;
import com.elnovio.upgrade.products.versions.Requirements;

import org.jetbrains.annotations.NotNull;

public class EnvironmentVerifier {
    @NotNull private final Requirements _requirements;
    @NotNull private final Java _java;
    @NotNull private final Ant _ant;

    @Inject
    public EnvironmentVerifier(@NotNull final Requirements requirements, @NotNull final Java java,
                               @NotNull final Ant ant) {
        _requirements = requirements;
        _java = java;
        _ant = ant;
    }

    /**
     * Verify that library versions (Java, Ant) in the environment are as expected.
     *
     * Returns null if everything is fine; otherwise returns the corresponding error message.
     * The error message can be displayed to the console or in a dialog.
     *
     * @return null if everything is fine; otherwise returns error message.
     * @throws Exception
     */
    public String verifyEnvironment() throws Exception {
        // Ant is checked first. A mismatch returns before Java is queried, so only one failure is
        // reported.
        final String actualAntVersion = _ant.getVersion();
        final String expectedAntVersion = _requirements.getAntVersion();

        final String expectedJavaVersion = _requirements.getJavaVersion();

        // Exact string match: an expected "1.9.4" must equal the digits parsed from ant -version.
        if (!actualAntVersion.equals(expectedAntVersion)) {
            return PreupgradeBundle.message("preupgrade.failure.ant.version", expectedAntVersion, actualAntVersion);
        }

        final Java.Info javaInfo = _java.getInfo();
        final String actualJavaVersion = javaInfo.version;

        // The 64-bit check comes before the version check, so a 32-bit JVM of the right version
        // still fails.
        if (!javaInfo.bits64) {
            return PreupgradeBundle.message("preupgrade.failure.java.64bit");
        } else if (!actualJavaVersion.equals(expectedJavaVersion)) {
            return PreupgradeBundle.message("preupgrade.failure.java.version", expectedJavaVersion, actualJavaVersion);
        } else {
            return null;
        }
    }
}
