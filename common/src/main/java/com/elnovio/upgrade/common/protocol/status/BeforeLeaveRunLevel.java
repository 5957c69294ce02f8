package com.elnovio.upgrade.common.protocol.status;

/**
 * Sent just before the server leaves the named run level.
 */
public class BeforeLeaveRunLevel extends LeaveRunLevelStatus {
  /**
   * Receiving this makes UpgradeClient fail and close after the grace period.
   */
  public BeforeLeaveRunLevel(String runLevelName) {
    super(runLevelName);
  }
}
