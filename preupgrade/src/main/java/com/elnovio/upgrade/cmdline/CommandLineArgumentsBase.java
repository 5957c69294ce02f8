/*
 * Shared args4j flags for every tool: -h/--help and -X, each a help option whose usage text is a
 * bundle key.
 */
package com.elnovio.upgrade.cmdline;

import org.kohsuke.args4j.Option;

public abstract class CommandLineArgumentsBase {
  @Option(name = "-h", aliases = "--help", usage = "cmdline.help", help = true)
  public boolean _help;

  @Option(name = "-X", usage = "cmdline.internalHelp", help = true)
  public boolean _extraOptions;
}
