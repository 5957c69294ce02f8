/*
 * Holds the preupgrade command-line options that args4j fills in, with defaults for most fields
 * and three paths preset from upgrade properties. PreupgradeCommandLineTool reads these fields to
 * locate the product, build and filter the step plan, set timeouts, memory and ports, and choose
 * the module passes; most options are hidden from usage output.
 */
package com.elnovio.upgrade.cmdline.preupgrade;

import com.elnovio.upgrade.cmdline.CommandLineArgumentsBase;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.ResourceBundle;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.kohsuke.args4j.OptionDef;
import org.kohsuke.args4j.spi.EnumOptionHandler;
import org.kohsuke.args4j.spi.Setter;

/**
 * Command Line arguments for preupgrade stage.
 */
public class PreupgradeArguments extends CommandLineArgumentsBase {

  /**
   * Positional product installation path; when it is absent, the tool tries to derive it from the
   * prior location.
   */
  @Argument(usage = "cmdline.preupgrade.product.installation", metaVar = "<PATH>")
  public Path _sourceProductLocation;

  /**
   * Preset from upgrader.priorversion.dir and used only to find the source path when no positional
   * path is given.
   */
  @Option(name = "--prior-location", hidden = true)
  public Path _priorProductLocation;

  @Option(name = "--ant-home", usage = "cmdline.ant.home", metaVar = "<PATH>")
  public Path _antHome;

  @Option(name = "--dry-run", usage = "cmdline.preupgrade.dryRun")
  public boolean _dryRun;

  @Option(name = "--java-home", usage = "cmdline.java.home", metaVar = "<PATH>")
  public Path _javaHome;

  /**
   * The start message shows this path resolved against the product location; a value of "-"
   * selects the console message instead.
   */
  @Option(name = "--server-log", usage = "cmdline.serverLog", metaVar = "<PATH>")
  public String _serverLog = "tmp/src-upgrade/server.log";

  @Option(name = "--max-mem", usage = "cmdline.maxMem", metaVar = "<AMOUNT>")
  public Integer _maxMemory = 8000;

  @Option(name = "--max-perm", usage = "cmdline.maxPerm", metaVar = "<AMOUNT>")
  public Integer _maxPerm = 512;

  @Option(name = "--clean-up", usage = "cmdline.preupgrade.cleanUp", hidden = true)
  public boolean _cleanUp;

  /**
   * A non-null port turns on debugging in the Ports object the tool builds.
   */
  @Option(name = "--debug", usage = "cmdline.debug.port", metaVar = "<PORT>", hidden = true)
  public Integer _debugPort;

  @Option(name = "--files", usage = "cmdline.preupgrade.filterPaths", metaVar = "<PATH>", hidden = true)
  public String[] _files = new String[0];

  /**
   * Passed to executionPhases for the phases that are printed and run.
   */
  @Option(name = "--group-steps", usage = "cmdline.preupgrade.groupSteps", hidden = true)
  public boolean _groupSteps = true;

  @Option(name = "--mode", usage = "cmdline.preupgrade.mode", hidden = true)
  public PreupgradeMode _mode = PreupgradeMode.BOTH;

  @Option(name = "--names", usage = "cmdline.preupgrade.filterNames", metaVar = "<NAME>", hidden = true)
  public String[] _names = new String[0];

  /**
   * Reduces the plan to the Normalize step alone.
   */
  @Option(name = "--normalize", usage = "cmdline.preupgrade.normalize", forbids = {"--skip-step", "--step"}, hidden = true)
  public boolean _normalize;

  /**
   * When false, document templates and their descriptors are added to the skipped source kinds.
   */
  @Option(name = "--optional-kinds", usage = "cmdline.preupgrade.optionalKinds", hidden = true)
  public boolean _optional = false;

  @Option(name = "--remove-lock-files", usage = "cmdline.removeLockFiles", hidden = true)
  public boolean _removeLockFiles = false;

  @Option(name = "--skip-kind", usage = "cmdline.preupgrade.skipKind", metaVar = "<KIND>", hidden = true)
  public GosuSourceKind[] _skipKinds = new GosuSourceKind[0];

  /**
   * These steps are removed from the full step list; this option cannot be combined with --step.
   */
  @Option(name = "--skip-step", usage = "cmdline.preupgrade.skipStep", metaVar = "<STEP>", forbids = {"--step"}, handler = SimpleMetaVarEnumOptionHandler.class, hidden = true)
  public PreupgradeSteps[] _skipSteps = new PreupgradeSteps[0];

  /**
   * Each step given here must appear in some planned phase, or the tool throws
   * CommandLineToolException.
   */
  @Option(name = "--step", usage = "cmdline.preupgrade.step", metaVar = "<STEP>", handler = SimpleMetaVarEnumOptionHandler.class, hidden = true)
  public PreupgradeSteps[] _steps = new PreupgradeSteps[0];

  @Option(name = "--timeout", usage = "cmdline.timeout", metaVar = "<TIMEOUT>", hidden = true)
  public int _timeout = 600;

  @Option(name = "--unused-ports", usage = "cmdline.findUnusedPorts", hidden = true)
  public boolean _unusedPorts;

  /**
   * Only raises warnings to error level in the log; it does not make the run fail.
   */
  @Option(name = "--warnings-as-errors", usage = "cmdline.preupgrade.warningsAsErrors", hidden = true)
  public boolean warningsAsErrors;

  /**
   * Args4j sets fields on this already built object, so an option given on the command line
   * replaces the property value; a missing property leaves the field null.
   */
  public PreupgradeArguments(Properties upgradeProps) {
    _priorProductLocation = path(upgradeProps, "upgrader.priorversion.dir");
    _antHome = path(upgradeProps, "upgrader.sourceant.home");
    _javaHome = path(upgradeProps, "upgrader.sourcejava.home");
  }

  private static Path path(Properties props, String prop) {
    String location = props.getProperty(prop);
    return location != null ? Paths.get(location) : null;
  }

  /**
   * Enum handler whose usage placeholder is the option's own metaVar, such as <STEP>, rather than
   * the base handler's.
   */
  public static class SimpleMetaVarEnumOptionHandler<T extends Enum<T>> extends EnumOptionHandler<T> {

    public SimpleMetaVarEnumOptionHandler(CmdLineParser parser, OptionDef option, Setter<? super T> setter) {
      super(parser, option, setter, (Class<T>) setter.getType());
    }

    public String getMetaVariable(ResourceBundle rb) {
      return option.metaVar();
    }
  }

}
