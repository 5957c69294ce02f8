/*
 * Command sent from client to server asking it to run the given preupgrade steps with one set of
 * parameters; the server reads it in receiveNextStep.
 */
package com.elnovio.upgrade.common.protocol.commands;

import com.elnovio.upgrade.common.protocol.PreupgradeStep;
import com.elnovio.upgrade.common.protocol.UpgradeParameters;

import java.io.Serializable;
import java.util.Arrays;

public final class Step implements Serializable {
  
  private final UpgradeParameters _parameters;
  private final PreupgradeStep[] _steps;

  /**
   * Keeps the varargs array itself rather than a copy.
   */
  public Step(UpgradeParameters parameters, PreupgradeStep ... steps) {
    _parameters = parameters;
    _steps = steps;
  }

  public PreupgradeStep[] stepsInfo() {
    return _steps;
  }

  public UpgradeParameters parameters() {
    return _parameters;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Step)) return false;

    Step step = (Step)o;

    // Steps compare element by element and in order; parameters must be non-null for equals and
    // hashCode to work.
    if (!Arrays.equals(_steps, step._steps)) return false;
    if (!this._parameters.equals(step._parameters)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = Arrays.hashCode(_steps);
    result = 31 * result + _parameters.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Run " + Arrays.toString(_steps) + " with parameters " + _parameters;
  }
}
