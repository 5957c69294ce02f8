/*
 * Base for statuses about a set of preupgrade steps; it keeps the given array itself and compares
 * and hashes it element by element, while subclasses add their own class checks.
 */
package com.elnovio.upgrade.common.protocol.status;

import com.elnovio.upgrade.common.protocol.PreupgradeStep;

import java.util.Arrays;

public abstract class StepStatus implements Status {
  private final PreupgradeStep[] _stepsInfo;

  public StepStatus(PreupgradeStep[] stepsInfo) {
    _stepsInfo = stepsInfo;
  }

  public PreupgradeStep[] stepsInfo() {
    return _stepsInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof StepStatus)) return false;

    StepStatus that = (StepStatus)o;

    if (!Arrays.equals(_stepsInfo, that._stepsInfo)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(_stepsInfo);
  }
}
