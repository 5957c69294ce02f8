package com.elnovio.upgrade.common.protocol.status;

/**
 * Sent after the server has entered the named run level.
 */
public class AfterEnterRunLevel extends EnterRunLevelStatus {
  /**
   * Equal only to another AfterEnterRunLevel with the same non-null name.
   */
  public AfterEnterRunLevel(String runLevelName) {
    super(runLevelName);
  }
}
