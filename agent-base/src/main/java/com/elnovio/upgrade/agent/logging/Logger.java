/*
 * Minimal sink for upgrade messages, where a warning may carry a null throwable.
 */
package com.elnovio.upgrade.agent.logging;

import org.jetbrains.annotations.Nullable;

public interface Logger {
  void info(String message);

  void warn(String message, @Nullable Throwable t);
}
