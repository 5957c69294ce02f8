/*
 * Reads a child process's output on the UpgradeCommonThreadPool executor and prepares launch
 * settings. watchAndWait blocks until the output ends and the process exits, then destroys it;
 * watchAndLeaveRunning returns at once and lets the reader task close a finalizer when output
 * ends. addConsoleArgs and setupEnvironment fill in a ProcessBuilder's command and environment
 * before it is started.
 */
package com.elnovio.upgrade.util;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.elnovio.upgrade.common.util.UpgradeCommonThreadPool;
import com.elnovio.upgrade.products.Tools;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

public final class ProcessUtil {
    /**
     * Returns the exit code. Zero or less waits without limit; otherwise TimeoutException ends the
     * wait, the reader task is cancelled with interruption, and in each case the process is
     * destroyed.
     */
    public static int watchAndWait(@NotNull final Process process, final ProcessCallback callback, final long timeout,
                                   final TimeUnit timeoutUnit) throws TimeoutException, InterruptedException, ExecutionException {
        try {
            if (timeout <= 0) {
                // With no timeout, the output is read and the process is awaited without a limit.
                return submitTask(process, callback, null).get();
            } else {
                final Future<Integer> future = submitTask(process, callback, null);
                try {
                    return future.get(timeout, timeoutUnit);
                } finally {
                    future.cancel(true);
                }
            }
        } finally {
            process.destroy();
        }
    }

    /**
     * Neither waits for nor destroys the process; the reader task closes the finalizer after the
     * output ends or reading fails.
     */
    public static void watchAndLeaveRunning(@NotNull final Process process, final ProcessCallback callback, final Closeable finalizer) {
        submitTask(process, callback, finalizer);
    }

    private static Future<Integer> submitTask(@NotNull final Process process, final ProcessCallback callback, final Closeable finalizer) {
        return UpgradeCommonThreadPool.EXECUTOR.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                try {
                    try (final InputStream is = process.getInputStream()) {
                        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                            String line;
                            // Reads to end of stream, so waitFor runs only after the process
                            // closes its output; a null callback discards the lines.
                            while ((line = reader.readLine()) != null) {
                                if (callback != null) {
                                    callback.processLine(line);
                                }
                            }
                            return process.waitFor();
                        }
                    }
                } finally {
                    if (finalizer != null) {
                        finalizer.close();
                    }
                }
            }
        });
    }

    static void addConsoleArgs(final List<String> args, final Path homePath, final String command,
                               final boolean shell) {
        // With shell set, Windows gets cmd.exe /c <home>\bin\ant and other systems sh
        // <home>/bin/ant; otherwise only the resolved path is added.
        if (shell) {
            if (OS.isWindows()) {
                args.add("cmd.exe");
                args.add("/c");
            } else {
                args.add("sh");
            }
        }
        args.add(homePath.resolve("bin").resolve(command).toAbsolutePath().toString());
    }

    public static void setupEnvironment(final ProcessBuilder builder, final Tools tools) {
        final ImmutableMap<String, String> environmentVars = ImmutableMap .of(
                "JAVA_TOOL_OPTIONS", "-Djava.awt.headless=true",
                "JAVA_HOME", tools.getJavaHome().toAbsolutePath().toString(),
                "ANT_HOME", tools.getAntHome().toAbsolutePath().toString()
        );

        // Do not copy environment variables will control java and ant. If some variable is defined
        // it can (and will) affect all processes we spawn
        final Iterable<String> keys = builder.environment().keySet();
        // Names are compared ignoring case so variants like "Java_Home" are dropped too; removing
        // through the key set view removes them from the builder's environment before the fixed
        // values are added.
        Iterables.removeIf(keys, new Predicate<String>() {
            @Override
            public boolean apply(final String key) {
                return key.equalsIgnoreCase("ANT_HOME") ||
                        key.equalsIgnoreCase("JAVA_HOME") ||
                        key.equalsIgnoreCase("JAVA_TOOL_OPTIONS");
            }
        });
        builder.environment().putAll(environmentVars);
    }

    private ProcessUtil() {}
}
