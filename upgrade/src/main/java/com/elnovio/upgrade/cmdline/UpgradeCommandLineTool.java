/*
 * Command-line entry point that either prints the step list or runs a timed upgrade, depending on
 * --list-steps. The Upgrade instance is fetched from its provider only inside the timed block, so
 * its creation counts toward the logged time. The version-file writer is handed to executeUpgrade
 * as a callback that receives the upgrade arguments.
 */
package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.cmdline.util.TimingUtil;
import com.elnovio.upgrade.execution.Upgrade;
import com.elnovio.upgrade.execution.UpgradeArguments;
import com.elnovio.upgrade.steps.UpgradeStepsRepository;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

public class UpgradeCommandLineTool extends CommandLineToolBase<CommandLineUpgradeArguments> {

  private final TimingUtil timing;
  private final Provider<Upgrade> upgradeProvider;
  private final UpgradeToolsVersionUtil versionUtil;
  private final ListSteps listSteps;

  @Inject
  public UpgradeCommandLineTool(TimingUtil timing, CmdlineResourceBundle bundle, CommandLineUpgradeArguments arguments,
                                Provider<Upgrade> upgrade, UpgradeStepsRepository stepsRepository, UpgradeToolsVersionUtil versionUtil) {
    super(bundle, arguments);
    this.timing = timing;
    this.upgradeProvider = upgrade;
    this.versionUtil = versionUtil;
    this.listSteps = new ListSteps(bundle, stepsRepository);
  }

  @Override
  protected Optional<String> usageHeader() {
    return Optional.of(bundle.message("cmdline.upgrade.usage"));
  }

  @Override
  protected Optional<CommandLineExitStatus> execute(CommandLineUpgradeArguments arguments) {

    if (arguments.isListCoreSteps()) {
      consoleLogger.info(listSteps.print(usageWidth));
    } else {
      // The result is discarded; building it here makes an invalid exclusion pattern raise
      // DisplayableException before the timer starts and before any Upgrade is created.
      arguments.get();
      timing.runWithTimer(
          () -> upgradeProvider.get().executeUpgrade(this::createVersionFile),
          time -> logger.info(bundle.message("cmdline.upgrade.run.execution.time", time))
      );
    }
    // Both branches return OK; this method reports no other status through its return value.
    return Optional.of(CommandLineExitStatus.OK);
  }

  private void createVersionFile(UpgradeArguments args) {
    // Writes into the target location taken from the arguments the upgrade passes to this
    // callback.
    versionUtil.createUpgradeToolsVersionFile(args.getTargetProductLocation());
  }

}
