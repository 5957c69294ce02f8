/*
 * Times a call with a stop watch from the supplied factory and passes the watch's text form to a
 * logger, even when the call throws. The runnable overload wraps its task as a function that
 * returns null.
 */
package com.elnovio.upgrade.cmdline.util;

import io.vavr.CheckedFunction0;
import io.vavr.CheckedRunnable;

import java.io.Serializable;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang.time.StopWatch;
import org.jetbrains.annotations.NotNull;

public class TimingUtil {
  private final Supplier<StopWatch> stopWatchFactory;

  public TimingUtil(final Supplier<StopWatch> stopWatchFactory) {
    this.stopWatchFactory = stopWatchFactory;
  }

  public void runWithTimer(final CheckedRunnable runnable, final Consumer<String> logger) {
    runWithTimer((CheckedFunction0<Void> & Serializable)() -> {
      runnable.run();
      return null;
    }, logger);
  }

  public <T> T runWithTimer(final @NotNull CheckedFunction0<T> function, final @NotNull Consumer<String> logger) {
    final StopWatch timer = stopWatchFactory.get();

    try {
      timer.start();

      // unchecked() rethrows checked exceptions from the function, and the finally block still
      // stops the timer and logs it.
      return function.unchecked().apply();
    }
    finally {
      timer.stop();

      logger.accept(timer.toString());
    }
  }
}
