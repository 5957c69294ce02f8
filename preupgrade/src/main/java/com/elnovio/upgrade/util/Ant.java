package com.elnovio.upgrade.util;

import com.google.inject.ImplementedBy;

import java.io.IOException;

@ImplementedBy(AntCommandLine.class)
public interface Ant {
    /**
     * Returns Ant version, at least for now -- returns just version number without build date and time.
     *
     * @return ant version as "x.x.x"
     * @throws Exception
     */
    String getVersion() throws Exception;

    /**
     * Runs Ant and waits for it to finish, passing each output line to the callback.
     */
    void execute(String buildFile, String args, ProcessCallback processCallback)
            throws Exception;

    /**
     * Starts Ant without waiting; the caller owns the returned process.
     */
    Process invoke(String buildFile, String args) throws IOException;
}
