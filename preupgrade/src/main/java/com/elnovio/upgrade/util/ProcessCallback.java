package com.elnovio.upgrade.util;

/**
 * Called once per output line, without its terminator, on a pool thread rather than the caller's.
 */
public interface ProcessCallback {
    /**
     * Processes next line from console output.
     *
     * @param line the line to process
     */
    void processLine(String line);
}
