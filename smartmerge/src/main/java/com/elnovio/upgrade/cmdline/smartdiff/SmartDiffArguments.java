/*
 * Holds the two required positional files for the smart diff, left at index 0 and right at index
 * 1, alongside the shared --type options.
 */
package com.elnovio.upgrade.cmdline.smartdiff;

import com.elnovio.upgrade.cmdline.SmartCommandLineArgumentsBase;

import java.io.File;

import org.kohsuke.args4j.Argument;

public class SmartDiffArguments extends SmartCommandLineArgumentsBase {

  @Argument(
      required = true,
      index = 0,
      usage = "cmdline.smartdiff.left",
      metaVar = "<left>"
  )
  public File _left;

  @Argument(
      required = true,
      index = 1,
      usage = "cmdline.smartdiff.right",
      metaVar = "<right>"
  )
  public File _right;
}
