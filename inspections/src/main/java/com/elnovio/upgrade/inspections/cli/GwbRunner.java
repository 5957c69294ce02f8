/*
 * Runs the gwb launcher in the given directory twice, first with syncUpgradePlugins and then with
 * inspect and a profile XML, and returns the path of the profile it used. The three public entry
 * points differ only in how that profile is obtained: generated with only upgrade-plugin
 * inspections enabled, generated with the named inspections enabled, or a file the caller
 * supplies. The profile supplier is called only after the sync command has returned. The
 * package-private constructor lets the OS flag and the executor be replaced.
 */
package com.elnovio.upgrade.inspections.cli;

import com.elnovio.upgrade.util.PathUtils;

import io.vavr.API;
import io.vavr.CheckedFunction1;
import io.vavr.collection.Set;

import java.nio.file.Path;

import org.apache.commons.lang3.SystemUtils;

public final class GwbRunner {

    private final CommandExecutor executor;
    private final boolean windows;

    public GwbRunner() {
        this(SystemUtils.IS_OS_WINDOWS, CommandExecutor::forkAndWait);
    }

    GwbRunner(boolean windows, CommandExecutor executor) {
        this.windows = windows;
        this.executor = executor;
    }

    public Path inspectUpgrade(Path gwbDir) {
        return inspect(gwbDir, ProfileGenerator.upgradeOnly());
    }

    public Path inspectNamed(Path gwbDir,
                             Set<String> enabled) {
        return inspect(gwbDir, ProfileGenerator.enableByName(enabled));
    }

    public Path inspectProfile(Path gwbDir,
                               Path profile) {
        return inspect(gwbDir, $ -> profile);
    }

    private Path inspect(Path gwbDir,
                         CheckedFunction1<Path, Path> profileSupplier) {
        // The script name depends on the OS flag. The path is made absolute before the existence
        // check, and a failed check reports the script's parent directory.
        var gwb = requireGwbExists(gwbDir.resolve(windows ? "gwb.bat" : "gwb").toAbsolutePath());
        runCommand(gwbDir, gwb, "syncUpgradePlugins");

        // unchecked() lets a checked exception from the supplier, such as a failed temp-file
        // write, propagate without being wrapped in this signature.
        var profile = profileSupplier.unchecked().apply(gwbDir);
        // The existence check matters mostly for inspectProfile, where the path comes straight
        // from the caller.
        runCommand(gwbDir, gwb, "inspect", "--profileXML=" + requireProfileExists(profile).toAbsolutePath());
        return profile;
    }

    private static Path requireGwbExists(Path gwb) {
        return PathUtils.requireExists(gwb, "cmdline.inspections.gwbNotExists", gwb.getParent());
    }

    private static Path requireProfileExists(Path profile) {
        return PathUtils.requireExists(profile, "cmdline.inspections.profileNotExists", profile);
    }

    private void runCommand(Path workDir,
                            Object... command) {
        executor.execute(workDir, API.List(command));
    }
}
