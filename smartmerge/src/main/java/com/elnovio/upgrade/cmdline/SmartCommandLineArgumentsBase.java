/*
 * Declares the --type and --ignore-unrecognized options that the smart command-line tools share.
 * It also adds a handler for --type that parses StandardMergeType names, while its help text lists
 * only the types the smart tools support.
 */
package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeType;

import io.vavr.collection.Stream;

import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.OptionDef;
import org.kohsuke.args4j.spi.EnumOptionHandler;
import org.kohsuke.args4j.spi.Setter;

public abstract class SmartCommandLineArgumentsBase extends CommandLineArgumentsBase {

  @Option(
      name = "--type",
      usage = "cmdline.smartmerge.type",
      handler = SupportedMergeTypeHandler.class
  )
  public StandardMergeType _type;

  @Option(
      name = "--ignore-unrecognized",
      usage = "cmdline.smartmerge.ignoreUnrecognized"
  )
  public boolean _ignoreUnrecognized;

  public static class SupportedMergeTypeHandler extends EnumOptionHandler<StandardMergeType> {
    public SupportedMergeTypeHandler(
        CmdLineParser parser,
        OptionDef option,
        Setter<StandardMergeType> setter
    ) {
      super(parser, option, setter, StandardMergeType.class);
    }

    @Override
    public String getDefaultMetaVariable() {
      // Builds the usage placeholder from the supported constants in declaration order, so two
      // supported types A and B give "[A | B]". Parsing still goes through the plain enum handler,
      // and getMergeType rejects unsupported values later.
      return Stream.of(StandardMergeType.values())
          .filter(MergeType::isSupportedBySmartTools)
          .map(Enum::name)
          .mkString("[", " | ", "]");
    }
  }
}
