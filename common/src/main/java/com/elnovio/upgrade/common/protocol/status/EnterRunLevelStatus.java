package com.elnovio.upgrade.common.protocol.status;

/**
 * Indicates that a server is entering or has entered a run level.
 */
public abstract class EnterRunLevelStatus extends RunLevelStatus {
    
  /**
   * UpgradeClient only passes these to the callback; its state stays unchanged.
   */
  protected EnterRunLevelStatus(String runLevelName) {
    super(runLevelName);
  }
}
