package com.elnovio.upgrade.common.protocol.status;

/**
 * Indicates that a server is leaving or has left a run level, i.e. that it is shutting down.
 */
public abstract class LeaveRunLevelStatus extends RunLevelStatus {

  /**
   * UpgradeClient treats every subclass as fatal: it reports it, waits the grace period, then
   * closes.
   */
  protected LeaveRunLevelStatus(String runLevelName) {
    super(runLevelName);
  }
}
