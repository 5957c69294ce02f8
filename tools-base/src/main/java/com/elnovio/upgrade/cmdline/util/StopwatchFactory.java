/*
 * Injectable source of the stopwatches TimingUtil uses to time work.
 */
package com.elnovio.upgrade.cmdline.util;

import com.google.common.base.Stopwatch;

import java.util.function.Supplier;

public interface StopwatchFactory extends Supplier<Stopwatch> {
}
