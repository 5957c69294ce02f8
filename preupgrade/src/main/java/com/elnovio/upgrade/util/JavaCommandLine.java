/*
 * Runs the java launcher from the configured Java home with "-version", captures the combined
 * output and parses it into an Info holding the version and whether the VM is 64-bit. It starts
 * java directly rather than through a shell and waits with the normal timeout, not the
 * long-operation one used for Ant.
 */
package com.elnovio.upgrade.util;

import com.google.inject.Inject;
import com.elnovio.upgrade.PreupgradeBundle;
import com.elnovio.upgrade.products.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class JavaCommandLine implements Java {
    /**
     * For java version "1.8.0_191" the greedy group backtracks to the last ".digit_", so group 1
     * is "1.8"; output without this prefix and an underscore update number does not match.
     */
    private static final Pattern JAVA_VERSION_PATTERN = Pattern.compile("java version \"(.+)[.]\\d_.+\"");

    @NotNull private final Tools _tools;
    @NotNull private final Timeouts _timeouts;

    @Inject
    public JavaCommandLine(@NotNull final Tools tools, @NotNull final Timeouts timeouts) {
        _tools = tools;
        _timeouts = timeouts;
    }

    @Override
    public Info getInfo() throws Exception {
        return parseInfo(executeJava("-version"));
    }

    public static Info parseInfo(final String versionString) {
        // Searched case-insensitively anywhere in the output, so "64-Bit Server VM" counts.
        final boolean is64 = versionString.toLowerCase().contains("64-bit");
        final Matcher matcher = JAVA_VERSION_PATTERN.matcher(versionString);
        if (!matcher.find()) {
            throw new IllegalArgumentException(
                    PreupgradeBundle.message("preupgrade.failure.java.version.invalid", versionString));
        }
        final String version = matcher.group(1);

        return new Info(is64, version);
    }

    private String executeJava(final String command) throws Exception {
        final List<String> args = new ArrayList<>();
        args.add(_tools.getJavaHome().resolve("bin").resolve("java").toAbsolutePath().toString());
        args.add(command);

        final ProcessBuilder builder =
                new ProcessBuilder(args).redirectErrorStream(true).directory(_tools.getJavaHome().toFile());
        ProcessUtil.setupEnvironment(builder, _tools);

        final CapturingProcessCallback callback = new CapturingProcessCallback();
        ProcessUtil.watchAndWait(builder.start(), callback, _timeouts.getTimeout(), _timeouts.getTimeoutUnit());

        return callback.getCapturedOutput();
    }
}
