/*
 * Runs the Ant launcher script from the configured Ant home as a child process, with the
 * installation root as working directory and the environment set by ProcessUtil. invoke builds and
 * starts the process; execute waits on it through ProcessUtil.watchAndWait with the long-operation
 * timeout, passing each output line to a callback; getVersion runs execute with "-version" and
 * pulls the number out of the captured text.
 */
package com.elnovio.upgrade.util;

import com.google.inject.Inject;
import com.elnovio.upgrade.products.Tools;
import com.elnovio.upgrade.products.versions.Installation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class AntCommandLine implements Ant {
    /**
     * Captures the run of digits and dots after "version", e.g. "Apache Ant(TM) version 1.9.4 ..."
     * yields "1.9.4".
     */
    private static final Pattern ANT_VERSION_PATTERN = Pattern.compile("Ant.*version (([0-9]|[.])+)");

    private final Installation installation;
    private final Tools tools;
    private final Timeouts timeouts;

    @Inject
    public AntCommandLine(@NotNull final Installation installation, @NotNull final Tools tools,
                          @NotNull final Timeouts timeouts) {
        this.installation = installation;
        this.tools = tools;
        this.timeouts = timeouts;
    }

    @Override
    public String getVersion() throws Exception {
        final CapturingProcessCallback callback = new CapturingProcessCallback();
        // A null build file leaves out "-f", so no build file is named for the version query.
        execute(null, "-version", callback);
        final String output = callback.getCapturedOutput();
        final Matcher matcher = ANT_VERSION_PATTERN.matcher(output);
        // find searches anywhere in the output, so lines printed before the version line do not
        // prevent a match.
        if (!matcher.find()) {
            throw new RuntimeException(
                    "Ant version is not found in output of 'ant -version' command. Actual output is: " + output);
        }

        return matcher.group(1);
    }

    @Override
    public void execute(final String buildFile, final String args, final ProcessCallback processCallback)
            throws Exception {
        final Process process = invoke(buildFile, args);
        ProcessUtil.watchAndWait(process, processCallback, timeouts.getLongOperationTimeout(),
                timeouts.getTimeoutUnit());
    }

    @Override
    public Process invoke(final String buildFile, final String args) throws IOException {
        final List<String> args1 = new ArrayList<>();
        ProcessUtil.addConsoleArgs(args1, tools.getAntHome(), "ant", true);
        if (buildFile != null) {
            args1.add("-f");
            args1.add(buildFile);
        }
        // args is added as one command-line element and is not split on spaces.
        args1.add(args);

        final ProcessBuilder builder = new ProcessBuilder(args1.toArray(new String[args1.size()]))
                .directory(installation.getRoot().toFile()).redirectErrorStream(true);
        ProcessUtil.setupEnvironment(builder, tools);

        // The caller owns the returned process and must read its output and wait for or destroy
        // it; execute does this through watchAndWait.
        return builder.start();
    }
}
