/*
 * Holds the args4j options for the inspections tool: a required source path, an optional profile
 * file and repeatable inspection IDs. The usage values are message keys rather than literal text.
 */
package com.elnovio.upgrade.inspections.cli;

import com.elnovio.upgrade.cmdline.CommandLineArgumentsBase;

import java.nio.file.Path;

import org.kohsuke.args4j.Option;

public class CommandLineInspectionsArguments extends CommandLineArgumentsBase {
    @Option(name = "-s",
            aliases = "--source",
            usage = "cmdline.inspections.gwb.path",
            metaVar = "<PATH>",
            required = true)
    private Path sourcePath;

    @Option(name = "-p",
            aliases = "--profile-path",
            usage = "cmdline.inspections.profile.path",
            metaVar = "<PATH>")
    private Path profilePath;

    /**
     * The field is package-private and read directly by the tool. forbids stops it from being
     * combined with -p.
     */
    @Option(name = "-i",
            aliases = "--inspection",
            forbids = "-p",
            metaVar = "<ID>",
            usage = "cmdline.inspections.names")
    String[] inspections = {};

    Path sourcePath() {
        return sourcePath;
    }

    Path getProfilePath() {
        return profilePath;
    }
}
