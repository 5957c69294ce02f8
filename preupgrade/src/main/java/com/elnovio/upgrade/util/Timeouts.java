/*
 * Holds a timeout amount and unit; zero or less means no limit in ProcessUtil.watchAndWait.
 */
package com.elnovio.upgrade.util;

import java.util.concurrent.TimeUnit;

public final class Timeouts {
    private final long _timeout;
    private final TimeUnit _timeoutUnit;

    public Timeouts(final long timeout, final TimeUnit timeoutUnit) {
        _timeout = timeout;
        _timeoutUnit = timeoutUnit;
    }

    public long getTimeout() {
        return _timeout;
    }

    public TimeUnit getTimeoutUnit() {
        return _timeoutUnit;
    }

    /**
     * Example: 30 gives 3000 in the same unit; values at or above Long.MAX_VALUE / 100 give
     * Long.MAX_VALUE, so the multiplication cannot overflow.
     */
    public long getLongOperationTimeout() {
        if (_timeout <= 0) {
            return 0;
        } else if (_timeout < Long.MAX_VALUE / 100) {
            return _timeout * 100;
        } else {
            return Long.MAX_VALUE;
        }
    }
}
