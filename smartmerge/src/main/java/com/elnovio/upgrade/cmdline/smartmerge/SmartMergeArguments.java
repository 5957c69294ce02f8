/*
 * Holds the positional files and options for the smart merge, and maps the positional list to
 * base, left, right and result according to --two-way.
 */
package com.elnovio.upgrade.cmdline.smartmerge;

import com.elnovio.upgrade.cmdline.SmartCommandLineArgumentsBase;

import java.io.File;
import java.util.Optional;
import java.util.Properties;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.Option;

public class SmartMergeArguments extends SmartCommandLineArgumentsBase {
  private static final String EXTERNAL_MERGE = "external.merge";
  private static final String EXTERNAL_MERGE_ARGS_ORDER = "external.merge.argsOrder";

  @Argument(
      required = false,
      multiValued = true,
      usage = "cmdline.smartmerge.filesToMerge",
      metaVar = "<filesToMerge>"
  )
  private File[] _files = new File[0];

  @Option(
      name = "--external-merge",
      usage = "cmdline.smartmerge.externalMerge",
      metaVar = "<PATH>"
  )
  public File _externalMerge;

  @Option(
      name = "--args-order",
      usage = "cmdline.smartmerge.externalMerge.argsOrder",
      metaVar = "<ORDER>"
  )
  public String _externalMergeArgsOrder = "OldBase,OldCustom,NewBase";

  @Option(
      name = "--two-way",
      usage = "cmdline.smartmerge.twoWay"
  )
  public boolean _twoWay;

  /**
   * The properties seed the external merge path and the argument order, and these stay in effect
   * unless the matching option sets the field. An absent args-order property keeps the built-in
   * default.
   */
  SmartMergeArguments(Properties upgradeProps) {
    String externalMerge = upgradeProps.getProperty(EXTERNAL_MERGE);
    if (externalMerge != null) {
      _externalMerge = new File(externalMerge);
    }
    _externalMergeArgsOrder = Optional.ofNullable(upgradeProps.getProperty(EXTERNAL_MERGE_ARGS_ORDER))
            .orElse(_externalMergeArgsOrder);
  }

  /**
   * Three-way takes base, left, right and result at indices 0 to 3. Two-way drops base, so "a b c"
   * gives left a, right b and result c. Any missing index yields null.
   */
  File getResultFile() {
    return getFileOrNull(_twoWay ? 2 : 3);
  }

  File getLeftFile() {
    return getFileOrNull(_twoWay ? 0 : 1);
  }

  File getRightFile() {
    return getFileOrNull(_twoWay ? 1 : 2);
  }

  File getBaseFile() {
    return _twoWay ? null : getFileOrNull(0);
  }

  private File getFileOrNull(int i) {
    return i < _files.length ? _files[i] : null;
  }
}
