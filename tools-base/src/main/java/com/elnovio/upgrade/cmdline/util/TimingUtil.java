/*
 * Times a block of work with a stopwatch from the injected factory and passes the elapsed time, as
 * text, to a caller-supplied consumer.
 */
package com.elnovio.upgrade.cmdline.util;

import com.google.common.base.Stopwatch;

import io.vavr.CheckedFunction0;
import io.vavr.CheckedRunnable;

import java.io.Serializable;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class TimingUtil {

    private final Supplier<Stopwatch> stopWatchFactory;

    @Inject
    public TimingUtil(StopwatchFactory stopWatchFactory) {
        this.stopWatchFactory = stopWatchFactory;
    }

    public void runWithTimer(CheckedRunnable runnable, Consumer<String> logger) {
        // Wraps the runnable as a function returning null so both overloads share one timing path.
        runWithTimer((CheckedFunction0 & Serializable) () -> {
                    runnable.run();
                    return null;
                }
                , logger);
    }


    public <T> T runWithTimer(@NotNull CheckedFunction0<T> function, @NotNull Consumer<String> logger) {
        Stopwatch timer = stopWatchFactory.get();
        try {
            timer.start();
            // Checked exceptions from the function are rethrown unchanged, without a throws
            // clause.
            return function.unchecked().apply();
        } finally {
            // Runs even when the function throws, so a failed run still has its elapsed time
            // logged.
            timer.stop();
            logger.accept(timer.toString());
        }
    }
}
