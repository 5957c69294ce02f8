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
     * Runs the command in workDir on the parent's console and blocks until it exits. A failure to
     * start or an interrupt is rethrown by get(); a non-zero exit code is thrown as well.
     */
    static void forkAndWait(Path workDir, Seq<Object> command) {
        int exitCode = API.Try(() -> new ProcessBuilder()
                .inheritIO()
                .directory(workDir.toFile())
                .command(command.map(String::valueOf).toJavaArray(String[]::new))
                .redirectErrorStream(true)
                .start()
                .waitFor())
                .get();
        if (exitCode != 0) {
            throw new IllegalStateException("Command " + command.mkString(" ") + " exited with code " + exitCode);
        }
    }
}
