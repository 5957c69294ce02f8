/*
 * Turns a command class into a ready command instance for MergeTrackerCommandTypes.
 */
package com.elnovio.upgrade.mergetracker.cli;

interface CommandFactory {
  MergeTrackerCommand create(Class<? extends MergeTrackerCommand> type);
}
