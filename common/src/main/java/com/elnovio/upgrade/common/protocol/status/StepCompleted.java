/*
 * Status ending a step successfully, carrying the steps it covered and how many files were
 * updated.
 */
package com.elnovio.upgrade.common.protocol.status;

import com.elnovio.upgrade.common.protocol.PreupgradeStep;

import java.util.Arrays;

public class StepCompleted extends StepStatus {

    private final int _filesUpdated;

    public StepCompleted(int filesUpdated, PreupgradeStep... stepInfo) {
        super(stepInfo);
        _filesUpdated = filesUpdated;
    }

    public int filesUpdated() {
        return _filesUpdated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StepCompleted)) return false;
        // The inherited check compares the step arrays element by element; the file count must
        // then match too.
        if (!super.equals(o)) return false;

        StepCompleted that = (StepCompleted)o;

        if (_filesUpdated != that._filesUpdated) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + _filesUpdated;
        return result;
    }

    @Override
    public String toString() {
        // The steps print through Arrays.toString, so three updated files end the text with ', 3
        // files updated'.
        return String.format("StepCompleted: '%s', %d files updated", Arrays.toString(stepsInfo()), _filesUpdated);
    }
}
