package com.elnovio.upgrade.agent.logging;

import org.jetbrains.annotations.Nullable;

/**
 * The logger UpgradeLoggers uses until a release's logger is set: writes to the standard error
 * stream, with the warning's exception (if any) after the message.
 */
public class FallbackLogger implements Logger {
  @Override
  public void info(String message) {
    System.err.println("INFO: " + message);
  }

  @Override
  public void warn(String message, @Nullable Throwable t) {
    System.err.println("WARN: " + message);
    if (t != null) {
      t.printStackTrace();
    }
  }
}
