package com.elnovio.upgrade.upgrade;

import com.elnovio.upgrade.common.protocol.PreupgradeStep;

/**
 * One phase of a preupgrade plan: the steps that the agent runs together as one Step, in one pass
 * over the sources; all phases of a pass run in the same server start, one after the other.
 */
public final class PreupgradeExecutionPhase {

  private final PreupgradeStep[] _sourceSteps;

  public PreupgradeExecutionPhase(PreupgradeStep... sourceSteps) {
    _sourceSteps = sourceSteps.clone();
  }

  /**
   * The steps of this phase, in plan order.
   */
  public PreupgradeStep[] sourceSteps() {
    return _sourceSteps.clone();
  }
}
