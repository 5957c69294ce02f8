/*
 * Status marking the start of a step; it is equal only to another StepStarted with the same steps
 * and hashes as StepStatus does.
 */
package com.elnovio.upgrade.common.protocol.status;

import com.elnovio.upgrade.common.protocol.PreupgradeStep;

import java.util.Arrays;

public class StepStarted extends StepStatus {
  public StepStarted(PreupgradeStep... stepsInfo) {
    super(stepsInfo);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof StepStarted && super.equals(obj);
  }

  @Override
  public String toString() {
    return "StepStarted: '" + Arrays.toString(stepsInfo()) + "'";
  }
}
