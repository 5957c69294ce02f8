/*
 * Holds the process-wide Logger in an atomic reference. It starts with a fallback logger created
 * at class load, which setUpgradeLogger can replace at any time.
 */
package com.elnovio.upgrade.agent.logging;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class UpgradeLoggers {

  private static final AtomicReference<Logger> instance = new AtomicReference<Logger>(new FallbackLogger());

  public static Logger upgradeLogger() {
    return instance.get();
  }

  public static void setUpgradeLogger(@NotNull Logger logger) {
    instance.set(logger);
  }

}
