/*
 * Collects the upgrade tool's command-line options and turns them into an UpgradeArguments object
 * on demand. The constructor seeds the prior installation, the target installation and the
 * exclusion pattern from a properties provider and from the code location. The parser then
 * overwrites any field whose option was given. get() reads those fields on every call, building a
 * path matcher from the exclusion pattern and a step predicate from the three step lists.
 */
package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.cmdline.util.CodeLocationUtil;
import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.execution.UpgradeArguments;
import com.elnovio.upgrade.execution.UpgradeArgumentsBuilder;
import com.elnovio.upgrade.execution.installations.InstallationTypeFactory;
import com.elnovio.upgrade.execution.modes.UpgradeModeEnum;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;

import io.vavr.API;
import io.vavr.collection.Set;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Predicate;

import javax.inject.Inject;
import javax.inject.Provider;

import org.jetbrains.annotations.NotNull;
import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.Option;

public class CommandLineUpgradeArguments extends CommandLineArgumentsBase implements Provider<UpgradeArguments> {

  private static final String PRIOR_VERSION_PROP = "upgrader.priorversion.dir";
  private static final String EXCLUDE_PROP = "upgrader.exclude";
  /**
   * Glob syntax with an explicit "glob:" prefix, which FileSystems.getPathMatcher needs to pick
   * the syntax; a pattern given through --exclude or the property needs such a prefix too.
   */
  private static final String DEFAULT_EXCLUDE_PATTERN = "glob:{CVS,**/CVS,.svn,**/.svn,.git,**/.git,.idea,repository,*/*/target,*/*/generated,*/*/generated_classes,**/*.iml,tmp,build,admin,**/out}";

  @Argument(usage = "cmdline.upgrade.prior.installation", metaVar = "<PATH>")
  private Path sourceProductLocation;

  @Option(name = "-t", aliases = "--target", usage = "cmdline.upgrade.target.installation", metaVar = "<PATH>")
  private Path targetProductLocation;

  @Option(name = "-r", aliases = "--dry-run", usage = "cmdline.upgrade.dryRun")
  private boolean dryRun;

  /**
   * Every value goes through UpgradeStepsHandler, which stores the repository's spelling of the
   * step name, so these arrays hold names that compare equal to StepMetadata.name().
   */
  @Option(name = "--step", usage = "cmdline.upgrade.step", metaVar = "<STEP>", forbids = "--skip-step", handler = UpgradeStepsHandler.class)
  private String[] steps = new String[0];

  /**
   * When set, the tool only prints the step list, so args4j rejects this option together with any
   * option that shapes an upgrade.
   */
  @Option(name = "--list-steps", usage = "cmdline.upgrade.listSteps", forbids = {"--target", "--dry-run", "--step", "--skip-step",
          "--exclude", "--partial", "--from", "--to"})
  private boolean listCoreSteps;

  @Option(name = "--skip-step", usage = "cmdline.upgrade.skipStep", metaVar = "<STEP>", forbids = {"--step", "--normalize"},
      handler = UpgradeStepsHandler.class)
  private String[] skipSteps = new String[0];

  @Option(name = "--enable-step", usage = "cmdline.upgrade.enableStep", metaVar = "<STEP>", handler = UpgradeStepsHandler.class)
  private String[] enableSteps = new String[0];

  @Option(name = "--exclude", usage = "cmdline.upgrade.excludePattern", metaVar = "<PATTERN>")
  private String excludePattern;

  /**
   * --partial, --from and --to each depend on the other two, so args4j accepts them only all
   * together.
   */
  @Option(name = "--partial", depends = {"--from", "--to"}, usage = "cmdline.upgrade.partial")
  private boolean isPartial;

  @Option(name = "--ignore-file-set-restrictions", depends = "--partial", usage = "cmdline.upgrade.allFiles")
  private boolean executeOnAllFiles;

  @Option(name = "--from", depends = {"--partial", "--to"}, usage = "cmdline.upgrade.from", metaVar = "<PRODUCT_AND_VERSION>")
  private String sourceProductAndVersion;

  @Option(name = "--to", depends = {"--partial", "--from"}, usage = "cmdline.upgrade.to", metaVar = "<PRODUCT_AND_VERSION>")
  private String targetProductAndVersion;

  @Option(name = "--show-diffs", usage = "cmdline.upgrade.showDiffs")
  private boolean showDiffs;

  /**
   * Without --mode, the builder receives UpgradeModeEnum.create.
   */
  @Option(name = "--mode", usage = "cmdline.upgrade.mode")
  private UpgradeModeEnum mode = UpgradeModeEnum.create;

  @Inject
  public CommandLineUpgradeArguments(@NotNull final PropertiesProvider propertiesProvider) {
    Properties upgradeProps = propertiesProvider.get();
    // Null when the property is absent; a positional argument replaces it.
    this.sourceProductLocation = path(upgradeProps, PRIOR_VERSION_PROP);
    // Climbs four directory levels above the location CodeLocationUtil reports for
    // CommandLineToolBase; --target replaces this default.
    this.targetProductLocation = CodeLocationUtil.findCodeLocation(CommandLineToolBase.class).getParent().getParent().getParent().getParent();
    // The property wins over the built-in default here; an --exclude option, applied by the parser
    // after construction, replaces either one.
    if (excludePattern == null) {
      excludePattern = upgradeProps.getProperty(EXCLUDE_PROP);
    }
    if (excludePattern == null) {
      excludePattern = DEFAULT_EXCLUDE_PATTERN;
    }
  }

  @Override
  public UpgradeArguments get() {

    // The matcher and the step filter are built anew on each call, so an invalid exclusion pattern
    // throws from here, and --partial selects the PARTIAL installation type instead of COMPLETE.
    return new UpgradeArgumentsBuilder(mode)
        .withInstallationTypeFactory(isPartial ? InstallationTypeFactory.PARTIAL : InstallationTypeFactory.COMPLETE)
        .withSourceProductAndVersion(sourceProductAndVersion)
        .withSource(sourceProductLocation)
        .withSourceExclusionMatcher(exclusionMatcher())
        .withTargetProductAndVersion(targetProductAndVersion)
        .withTarget(targetProductLocation)
        .withStepFilter(stepFilter())
        .withUpgradeStepsConfig(
            UpgradeStepsConfig.Builder.upgradeStepConfig()
                .withDryRun(dryRun)
                .withIgnoreFileSetRestrictions(executeOnAllFiles)
                .withShowDiffs(showDiffs)
                .build()
        )
        .allowSameVersions(true)
        .build();
  }

  boolean isListCoreSteps() {
    return listCoreSteps;

  }

  /**
   * A null or blank pattern yields a matcher that excludes nothing. Any exception from
   * getPathMatcher, such as one for a pattern without a syntax prefix, an unknown syntax or a
   * malformed glob, is replaced by a DisplayableException carrying the message key and the
   * pattern.
   */
  private PathMatcher exclusionMatcher() {
    try {
      return excludePattern != null && !excludePattern.trim().isEmpty() ? FileSystems.getDefault().getPathMatcher(excludePattern) : path -> false;
    } catch (Exception e) {
      throw new DisplayableException("cmdline.upgrade.matcher.failed", excludePattern);
    }
  }

  @NotNull
  private Predicate<StepMetadata> stepFilter() {
    // Example: with --step A and a disabled step A not named in --enable-step, enabled fails and A
    // is dropped; with no --step at all, every enabled step not named in --skip-step passes.
    return step -> enabled(step) && included(step) && !excluded(step);
  }

  private boolean excluded(StepMetadata step) {
    return API.Set(skipSteps).contains(step.name());
  }

  private boolean included(StepMetadata step) {
    Set<String> set = API.Set(steps);
    return set.isEmpty() || set.contains(step.name());
  }

  private boolean enabled(StepMetadata step) {
    // A step named in --enable-step passes even when its metadata marks it disabled; a step not
    // marked disabled always passes this check.
    return API.Set(enableSteps).contains(step.name()) || !step.disabled();
  }

  private static Path path(Properties props, String name) {
    // Returns null, not an empty Optional, when the property is unset.
    return Optional.ofNullable(props.getProperty(name)).map(value -> Paths.get(value)).orElse(null);
  }

}
