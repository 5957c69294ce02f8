/*
 * Base for statuses naming a server run level; the name is required, and the final equals,
 * hashCode and toString make two statuses equal only when they are of the same class and name the
 * same level.
 */
package com.elnovio.upgrade.common.protocol.status;

/**
 * A status concerning a named run level of the server.
 */
public abstract class RunLevelStatus implements Status {

    private final String _runLevelName;

    protected RunLevelStatus(String runLevelName) {
        if (runLevelName == null) {
            throw new NullPointerException();
        }
        this._runLevelName = runLevelName;
    }

    public final String getRunLevelName() {
        return _runLevelName;
    }

    @Override
    public final int hashCode() {
        return _runLevelName.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj.getClass() == getClass()) {
            return _runLevelName.equals(((RunLevelStatus)obj)._runLevelName);
        }
        return false;
    }

    @Override
    public final String toString() {
        // For example, BeforeLeaveRunLevel for level x prints as BeforeLeaveRunLevel: x.
        return getClass().getSimpleName() + ": " + _runLevelName;
    }
}
