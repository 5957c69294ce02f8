package com.elnovio.upgrade.inspections.cli;

import io.vavr.API;
import io.vavr.collection.Seq;

import java.nio.file.Path;

/**
 * Interface for executing external commands.
 *
 */
interface CommandExecutor {

    void execute(Path workDir, Seq<Object> command);

    /**
     * Runs the command in workDir on the parent's console and blocks until it exits. The exit code
     * from waitFor is discarded; only a failure to start or an interrupt is rethrown by get().
     */
    static void forkAndWait(Path workDir, Seq<Object> command) {
        API.Try(() -> new ProcessBuilder()
                .inheritIO()
                .directory(workDir.toFile())
                .command(command.map(String::valueOf).toJavaArray(String[]::new))
                .redirectErrorStream(true)
                .start()
                .waitFor())
                .get();
    }
}
