package com.elnovio.upgrade.common.protocol.status;

/**
 * Sent after the server has left the named run level.
 */
public class AfterLeaveRunLevel extends LeaveRunLevelStatus {
  /**
   * Receiving this makes UpgradeClient fail and close after the grace period.
   */
  public AfterLeaveRunLevel(String runLevelName) {
    super(runLevelName);
  }
}
