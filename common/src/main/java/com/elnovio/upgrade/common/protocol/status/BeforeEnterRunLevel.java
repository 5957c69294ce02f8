package com.elnovio.upgrade.common.protocol.status;

/**
 * Sent just before the server enters the named run level.
 */
public class BeforeEnterRunLevel extends EnterRunLevelStatus {
  /**
   * UpgradeClient passes it to the callback and keeps waiting.
   */
  public BeforeEnterRunLevel(String runLevelName) {
    super(runLevelName);
  }
}
