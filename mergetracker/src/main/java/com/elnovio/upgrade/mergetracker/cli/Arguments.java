/*
 * Holds the merge tracker's parsed command-line options and turns them into what commands need.
 * args4j fills the annotated fields. installations() then resolves the target path through the
 * injected factory, command() builds the selected command through the command factory, and
 * mergeActionIds() splits the action string. Only list-merge-actions skips the target; for every
 * other command, installations() throws a displayable message when the target is absent or does
 * not resolve.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.elnovio.upgrade.cmdline.CommandLineArgumentsBase;
import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.plugin.upgrade.Installations;
import com.elnovio.upgrade.plugin.upgrade.InstallationsFactory;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.kohsuke.args4j.Option;

class Arguments extends CommandLineArgumentsBase {
  private static final List<MergeTrackerCommandTypes> COMMANDS_NOT_REQUIRED_TARGET = Collections.singletonList(MergeTrackerCommandTypes.LIST_MERGE_ACTIONS);
  private static final String SPACE = "\\s+";

  private final InstallationsFactory installationsFactory;
  private final CommandFactory commandFactory;

  @Option(name = "-t", aliases = "--target", usage = "cmdline.merge.target.installation", metaVar = "<PATH>")
  private String target;

  @Option(name = "-c", required = true, aliases = "--command", usage = "cmdline.merge.command", metaVar = "<COMMAND>", handler = CommandTypeHandler.class)
  private MergeTrackerCommandTypes command = MergeTrackerCommandTypes.REPORT;

  @Option(name = "--merge-actions", usage = "cmdline.merge.autoMerge.actions", metaVar = "<ACTIONS>")
  private String mergeActions;

  @Inject
  Arguments(final InstallationsFactory installationsFactory, final CommandFactory commandFactory) {
    this.installationsFactory = installationsFactory;
    this.commandFactory = commandFactory;
  }

  @NotNull
  Optional<Installations> installations() {
    // Commands in this list skip target resolution entirely, so a target given with them is
    // ignored.
    if (COMMANDS_NOT_REQUIRED_TARGET.contains(command)) {
      return Optional.empty();
    }

    if (target == null) {
      throw new DisplayableException("cmdline.merge.option.target.required");
    }

    // toJavaOptional converts the factory's vavr Option. An empty result is reported with the
    // not-upgraded message, which names the target path.
    final Optional<Installations> installations = installationsFactory.create(Paths.get(target)).toJavaOptional();
    if (installations.isEmpty()) {
      throw new DisplayableException("cmdline.merge.target.not.upgraded", target);
    }
    return installations;
  }

  @NotNull
  MergeTrackerCommand command() {
    return command.createCommand(commandFactory);
  }

  List<String> mergeActionIds() {
    // A missing option becomes an empty string, and splitting it yields a one-element list holding
    // "", not an empty list. Runs of whitespace count as one separator, so "a  b" gives [a, b],
    // but a leading space in " a" gives ["", a].
    return Arrays.asList(io.vavr.control.Option.of(mergeActions).getOrElse("").split(SPACE));
  }
}
