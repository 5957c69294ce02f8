/*
 * Command-line tool whose base class takes the bundle and Arguments. execute dispatches to the
 * command chosen by --command and passes it the same Arguments.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.elnovio.upgrade.cmdline.CmdlineResourceBundle;
import com.elnovio.upgrade.cmdline.CommandLineExitStatus;
import com.elnovio.upgrade.cmdline.CommandLineToolBase;

import java.util.Optional;

import javax.inject.Inject;

class MergeTrackerCli extends CommandLineToolBase<Arguments> {
  @Inject
  MergeTrackerCli(final CmdlineResourceBundle bundle, final Arguments arguments) {
    super(bundle, arguments);
  }

  @Override
  protected Optional<CommandLineExitStatus> execute(final Arguments commandLineArguments) throws Exception {
    commandLineArguments.command().execute(commandLineArguments);
    // No explicit exit status is returned; failures reach the caller only as exceptions thrown by
    // the command.
    return Optional.empty();
  }

  @Override
  protected Optional<String> usageHeader() {
    return Optional.of(bundle.message("cmdline.merge.usage"));
  }
}
