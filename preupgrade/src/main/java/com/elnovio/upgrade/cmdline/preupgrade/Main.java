/*
 * Entry point that runs the preupgrade command-line tool on the raw arguments, with a timing
 * helper given StopWatch::new as its stopwatch source.
 */
package com.elnovio.upgrade.cmdline.preupgrade;

import com.elnovio.upgrade.cmdline.util.TimingUtil;

import org.apache.commons.lang.time.StopWatch;

/**
 * Command-Line tool to perform preupgrade.
 */
public class Main {
  public static void main(String... args) {
    new PreupgradeCommandLineTool(new TimingUtil(StopWatch::new)).run(args);
  }
}
