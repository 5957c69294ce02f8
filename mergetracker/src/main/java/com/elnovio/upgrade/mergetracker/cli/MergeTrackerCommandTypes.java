/*
 * Maps each command word accepted by --command to the class built for it. getCommand supplies the
 * words shown in help.
 */
package com.elnovio.upgrade.mergetracker.cli;

enum MergeTrackerCommandTypes {
  REPORT("report", ReportCommand.class),
  LIST_MERGE_ACTIONS("list-merge-actions", ListMergeActionsCommand.class),
  AUTO_MERGE("auto-merge", AutoMergeCommand.class);

  private final String command;
  private final Class<? extends MergeTrackerCommand> type;

  MergeTrackerCommandTypes(String command, Class<? extends MergeTrackerCommand> type) {
    this.command = command;
    this.type = type;
  }

  String getCommand() {
    return command;
  }

  /**
   * Commands are built through the factory, which in this program is injector-backed, so each
   * class needs an injectable constructor.
   */
  MergeTrackerCommand createCommand(CommandFactory commandFactory) {
    return commandFactory.create(type);
  }
}
