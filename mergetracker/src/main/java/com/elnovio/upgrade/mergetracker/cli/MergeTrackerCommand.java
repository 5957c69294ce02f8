/*
 * A single action the CLI can run, reading whatever options it needs from the parsed Arguments.
 */
package com.elnovio.upgrade.mergetracker.cli;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
interface MergeTrackerCommand {
  void execute(@NotNull Arguments arguments) throws Exception;
}
