package com.elnovio.upgrade.common.text;

import java.io.File;
import java.io.IOException;

/**
 * Receiver of upgrade messages. discardSuppressed passes the transformation text as linkText,
 * together with the suppression span inside it.
 */
public interface UpgradeHints {
    /**
     * Notify the client that a new file is about to start.
     *
     * @param file the file of a new edit or transformation is about to start
     * @throws IOException is thrown if i/o error occurs
     */
    public void startFile(File file) throws IOException;

    public void hint(String description, String linkText);

    public void hint(String description, String linkText, Span span);

    public void error(String description);

    public void error(String description, Exception e);

    public void write() throws IOException;

}
