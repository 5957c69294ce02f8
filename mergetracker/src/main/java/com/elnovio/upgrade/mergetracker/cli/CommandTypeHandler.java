/*
 * args4j handler for the --command option. Parsing is left to the standard enum handler; only the
 * help placeholder is changed.
 */
package com.elnovio.upgrade.mergetracker.cli;

import io.vavr.collection.Stream;

import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.OptionDef;
import org.kohsuke.args4j.spi.EnumOptionHandler;
import org.kohsuke.args4j.spi.Setter;

public class CommandTypeHandler extends EnumOptionHandler<MergeTrackerCommandTypes> {

  public CommandTypeHandler(final CmdLineParser parser,
                            final OptionDef option,
                            final Setter<MergeTrackerCommandTypes> setter) {
    super(parser, option, setter, MergeTrackerCommandTypes.class);
  }

  @Override
  public String getDefaultMetaVariable() {
    // Builds the placeholder from each constant's command word in declaration order, giving
    // [report | list-merge-actions | auto-merge].
    return Stream.of(MergeTrackerCommandTypes.values())
        .map(MergeTrackerCommandTypes::getCommand)
        .mkString("[", " | ", "]");
  }
}
