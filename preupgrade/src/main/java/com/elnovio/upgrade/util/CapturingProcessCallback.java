/*
 * Collects each line passed to processLine, followed by a newline, into one string for parsing
 * afterwards.
 */
package com.elnovio.upgrade.util;

public class CapturingProcessCallback implements ProcessCallback {
    private final StringBuilder _builder = new StringBuilder();

    @Override
    public void processLine(final String line) {
        _builder.append(line).append("\n");
    }

    public String getCapturedOutput() {
        return _builder.toString();
    }
}
