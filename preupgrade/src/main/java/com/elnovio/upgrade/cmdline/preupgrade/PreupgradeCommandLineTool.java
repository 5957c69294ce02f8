/*
 * Runs the preupgrade from the command line: it resolves the product at the given or detected
 * location, refuses missing or blacklisted products, builds a Guice injector, reverts tracked file
 * changes, then builds and prints the step plan. Unless clean-up or dry-run is set, it runs the
 * plan's phases through PreupgradeRunner on the customer pass, the base pass or both, and feeds
 * their statuses to a CommandLinePreupgradeCallback. runInternal sets up the environment fields
 * and the injector in that order, and later steps read them, so the call order must stay as it is.
 * The whole run is timed and its duration logged.
 */
package com.elnovio.upgrade.cmdline.preupgrade;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.elnovio.upgrade.cmdline.CommandLineExitStatus;
import com.elnovio.upgrade.cmdline.CommandLineToolBase;
import com.elnovio.upgrade.cmdline.CommandLineToolException;
import com.elnovio.upgrade.cmdline.PreupgradeCmdlineBundle;
import com.elnovio.upgrade.cmdline.ProductVersionBlacklist;
import com.elnovio.upgrade.cmdline.util.TimingUtil;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import com.elnovio.upgrade.common.protocol.UpgradeParameters;
import com.elnovio.upgrade.inject.PreupgradeModule;
import com.elnovio.upgrade.inject.PreupgradeProductInfoModule;
import com.elnovio.upgrade.plan.PreupgradePlanBuilder;
import com.elnovio.upgrade.products.MemorySettings;
import com.elnovio.upgrade.products.Tools;
import com.elnovio.upgrade.products.server.Ports;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.upgrade.PreupgradeExecutionPhase;
import com.elnovio.upgrade.upgrade.PreupgradeRunner;
import com.elnovio.upgrade.upgrade.SimpleStepProvider;
import com.elnovio.upgrade.upgrade.UpgradeParametersUtil;
import com.elnovio.upgrade.util.FileChangeTracker;
import com.elnovio.upgrade.util.ProductInfoResolver;
import com.elnovio.upgrade.util.Timeouts;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class PreupgradeCommandLineTool extends CommandLineToolBase<PreupgradeArguments> {

  /**
   * Wraps each execute call so the run's total time is logged.
   */
  private final TimingUtil timing;

  private Injector injector;

  /**
   * Set by createEnvironment together with memorySettings and ports; createGuiceModules hands
   * timeouts and memorySettings to PreupgradeModule, so createEnvironment must run before
   * createInjector.
   */
  private Timeouts timeouts;

  private MemorySettings memorySettings;

  /**
   * Replaced by a copy with free ports when --unused-ports is set, and passed to each runUpgrade
   * call.
   */
  private Ports ports;

  public PreupgradeCommandLineTool(TimingUtil timing) {
    super(PreupgradeCmdlineBundle.preupgradeBundle());
    this.timing = timing;
  }


  @Override
  protected PreupgradeArguments createArguments(Properties properties) {
    return new PreupgradeArguments(properties);
  }

  protected void printUsageHeader() {
    println(PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.preupgrade.usage"));
  }

  @Override
  protected Optional<CommandLineExitStatus> execute(PreupgradeArguments arguments) {
    return timing.runWithTimer(
            () -> run(arguments),
            time -> logger.info(PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.preupgrade.run.execution.time", time)));
  }

  /**
   * A missing location, blacklisted version or failed preupgrade run returns FAILED. Exceptions
   * inside runInternal propagate.
   */
  private Optional<CommandLineExitStatus> run(PreupgradeArguments arguments) throws Exception {
    ProductInfo productInfo = parseProductInfo(arguments);

    if (productInfo == null) {
      logger.error(PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.productLocation.missing"));
      return Optional.of(CommandLineExitStatus.FAILED);
    }

    if (isProductVersionBlacklisted(productInfo)) {
      logger.error(PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.preupgrade.notSupported", productInfo.getName(), productInfo.getVersion()));
      return Optional.of(CommandLineExitStatus.FAILED);
    }

    // runInternal returns true on failure, so true maps to FAILED; a dry run or clean-up returns
    // false and exits OK.
    return Optional.of(runInternal(arguments, productInfo) ? CommandLineExitStatus.FAILED : CommandLineExitStatus.OK);
  }

  private ProductInfo parseProductInfo(PreupgradeArguments arguments) {
    // With no positional path but a prior location, taken from the option or the
    // upgrader.priorversion.dir property, the source location is derived from it and written back
    // into the arguments for later use.
    if (arguments._sourceProductLocation == null && arguments._priorProductLocation != null) {
      arguments._sourceProductLocation = PreupgradeUtil.findSourceSystemPath(arguments._priorProductLocation);
      logger.info(PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.productLocation.detected", arguments._sourceProductLocation));
    }

    Path path = arguments._sourceProductLocation;
    if (path != null) {
      return ProductInfoResolver.create(path).resolve();
    }

    return null;
  }

  private boolean isProductVersionBlacklisted(ProductInfo productInfo) {
    // Checks the product's code-and-version string, compared ignoring case.
    return ProductVersionBlacklist.INSTANCE.isBlacklisted(productInfo.codeAndVersion());
  }

  /** True if a preupgrade run reported a failure. */
  private boolean runInternal(PreupgradeArguments args, ProductInfo productInfo) throws Exception {
    createEnvironment(args);
    createInjector(args, productInfo);
    // Tracked changes are reverted on every run before any planning; with --clean-up nothing else
    // happens.
    doCleanUp();

    if (!args._cleanUp) {
      PreupgradePlanBuilder plan = createPlan(args);
      PreupgradeExecutionPhase[] phases = plan.executionPhases(args._groupSteps);
      // The plan is printed even for a dry run, which stops right after printing it.
      PreupgradeUtil.printUpgradePlan(args, this::println, phases);

      if (!args._dryRun) {
        createTools(args);
        return doRunUpgradeSteps(args, phases);
      }
    }
    return false;
  }

  private void doCleanUp() throws IOException {
    injector.getInstance(FileChangeTracker.class).revertChanges();
  }

  private boolean doRunUpgradeSteps(PreupgradeArguments args, PreupgradeExecutionPhase... phases) throws Exception {
    // The writer is closed when the passes finish or an exception leaves; openServerLog may return
    // null, which the next lines handle.
    try (PrintWriter serverLog = PreupgradeUtil.openServerLog(args._sourceProductLocation, args._serverLog)) {
      logger.info("-".equals(args._serverLog) ?
              PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.preupgrade.starting.console") :
              PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.preupgrade.starting.log", args._sourceProductLocation.resolve(args._serverLog)));

      // Without a log file, process lines go to the console logger.
      Consumer<String> printToLog = serverLog != null ? serverLog::println : consoleLogger::info;
      // The total counts phases over the passes that will run, so the completion message appears
      // only after the last phase of the last pass.
      CommandLinePreupgradeCallback callback = new CommandLinePreupgradeCallback(
              printToLog,
              totalNumberOfPhasesToRun(args, phases),
              args.warningsAsErrors);
      PreupgradeRunner executor = injector.getInstance(PreupgradeRunner.class);
      UpgradeParameters params = createUpgradeParameters(args);

      // The customer pass runs first with the final runUpgrade argument false; the base pass below
      // passes true.
      if (runOnCustomerModule(args)) {
        executor.runUpgrade(ports, callback, new SimpleStepProvider(params, phases), false);
      }

      // Base module pass: no module filter and no upgrade hints
      if (!callback.isFailed() && runOnBaseModule(args)) {
        // These change params in place, after the customer pass has already used it.
        params.setModulesFilter();
        params.disableUpgradeHints();
        executor.runUpgrade(ports, callback, new SimpleStepProvider(params, phases), true);
      }
      return callback.isFailed();
    }
  }

  @NotNull
  private UpgradeParameters createUpgradeParameters(PreupgradeArguments args) {
    // Starts from the installation's default parameters, then narrows them by the --names, --files
    // and --skip-kind values.
    UpgradeParameters params = UpgradeParametersUtil.buildDefaultParameters(injector.getInstance(Installation.class));
    params.setNamesFilter(args._names);
    params.setFilesFilter(args._files);
    params.addSkippedSources(args._skipKinds);

    // Unless --optional-kinds is given, document templates and their descriptors are skipped as
    // well.
    if (!args._optional) {
      params.addSkippedSources(GosuSourceKind.DocumentTemplate);
      params.addSkippedSources(GosuSourceKind.DocumentTemplateDescriptor);
    }
    return params;
  }

  private Tools createTools(PreupgradeArguments args) {
    // Both homes can come from upgrade properties or from options; the message names the property
    // to set.
    if (args._javaHome == null) {
      throw new CommandLineToolException(PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.javaHome.missing", "upgrader.sourcejava.home"));
    }

    if (args._antHome == null) {
      throw new CommandLineToolException(PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.antHome.missing", "upgrader.sourceant.home"));
    }

    return new Tools(args._javaHome, args._antHome);
  }

  private void createInjector(PreupgradeArguments args, ProductInfo info) {
    injector = Guice.createInjector(createGuiceModules(args, info));
  }

  /**
   * With three phases, mode BOTH gives 3 + 3 = 6, while CUSTOMER or BASE gives 3.
   */
  private int totalNumberOfPhasesToRun(PreupgradeArguments args, PreupgradeExecutionPhase[] phases) {
    return
            (runOnCustomerModule(args) ? phases.length : 0) +
            (runOnBaseModule(args) ? phases.length : 0);
  }

  private boolean runOnBaseModule(PreupgradeArguments args) {
    // BOTH and BASE run the base pass; only CUSTOMER skips it, just as only BASE skips the
    // customer pass below.
    return args._mode != PreupgradeMode.CUSTOMER;
  }

  private boolean runOnCustomerModule(PreupgradeArguments args) {
    return args._mode != PreupgradeMode.BASE;
  }


  protected Iterable<? extends Module> createGuiceModules(PreupgradeArguments args, ProductInfo info) {
    PreupgradeProductInfoModule productInfoModule = new PreupgradeProductInfoModule(args._sourceProductLocation, info);
    // A dry run binds only product info, so it needs no Java or Ant home; otherwise createTools
    // runs here and fails early if either home is missing.
    return args._dryRun ?
            ImmutableList.of(productInfoModule) :
            ImmutableList.of(
                    productInfoModule,
                    new PreupgradeModule(createTools(args), timeouts, memorySettings));
  }

  private void createEnvironment(PreupgradeArguments args) throws IOException {
    // --timeout is read as seconds, so the default of 600 means ten minutes.
    timeouts = new Timeouts(args._timeout, TimeUnit.SECONDS);
    memorySettings = new MemorySettings(args._maxMemory, args._maxPerm);
    // Debugging is enabled exactly when a --debug port was given.
    ports = new Ports(args._debugPort != null, null, args._debugPort, null);
    if (args._unusedPorts) {
      ports = ports.findUnusedPorts();
    }
  }

  private PreupgradePlanBuilder createPlan(PreupgradeArguments args) {
    ProductInfo info = injector.getInstance(ProductInfo.class);
    PreupgradePlanBuilder plan = new PreupgradePlanBuilder(info.getRelease(), info.getProduct());

    List<PreupgradeSteps> steps;
    // Normalize wins over --step, which wins over all steps; since --normalize forbids --skip-step
    // and --step, and --skip-step forbids --step, skipping only ever trims the full list.
    if (args._normalize) {
      steps = Lists.newArrayList(PreupgradeSteps.Normalize);
    } else if (args._steps.length > 0) {
      steps = Lists.newArrayList(args._steps);
    } else {
      steps = Lists.newArrayList(PreupgradeSteps.values());
    }
    steps.removeAll(Arrays.asList(args._skipSteps));
    plan.configureSteps(steps.toArray(new PreupgradeSteps[steps.size()]));

    // Runs after configureSteps, so an explicit step that ends up in no phase for this release and
    // product raises an error.
    checkExplicitStepsAreAvailable(args, info, plan);
    return plan;
  }

  private void checkExplicitStepsAreAvailable(PreupgradeArguments args, ProductInfo info, PreupgradePlanBuilder plan) {
    if (args._steps.length == 0) return;

    // Grouped phases are always used here, whatever --group-steps says, since only membership is
    // checked.
    PreupgradeExecutionPhase[] phases = plan.executionPhases(true);

    for (PreupgradeSteps step : args._steps) {
      if (!containsStep(phases, step)) throw new CommandLineToolException(PreupgradeCmdlineBundle.preupgradeBundle().message("cmdline.preupgrade.stepIsNotAvailable", step, info));
    }

  }

  private boolean containsStep(PreupgradeExecutionPhase[] phases, PreupgradeSteps step) {
    for (PreupgradeExecutionPhase phase : phases) {
      // A step counts as available if any phase lists it among its source steps.
      if (Arrays.asList(phase.sourceSteps()).contains(step)) return true;
    }
    return false;
  }


}
