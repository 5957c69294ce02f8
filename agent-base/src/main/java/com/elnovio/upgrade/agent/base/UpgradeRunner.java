/*
 * Runs one upgrade step. It reports that the step started, creates one analyzer for each step
 * entry, and passes them all to an UpgradePhase. It then reports that the step completed, with the
 * number of files the phase updated. All status goes through the single StatusCallback given at
 * construction. If creating an analyzer or running the phase throws, a Failure status is sent and
 * the same exception is rethrown, so no StepCompleted is sent for that run.
 */
package com.elnovio.upgrade.agent.base;

import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzer;
import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzers;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.PreupgradeStep;
import com.elnovio.upgrade.common.protocol.StatusCallback;
import com.elnovio.upgrade.common.protocol.commands.Step;
import com.elnovio.upgrade.common.protocol.status.Failure;
import com.elnovio.upgrade.common.protocol.status.StepCompleted;
import com.elnovio.upgrade.common.protocol.status.StepStarted;

import java.util.Arrays;

public final class UpgradeRunner {
  private final Release release;
  private final StatusCallback statusCallback;

  public UpgradeRunner(Release release, StatusCallback statusCallback) {
    this.release = release;
    this.statusCallback = statusCallback;
  }

  public void run(Step step) throws Exception {
    statusCallback.status(new StepStarted(step.stepsInfo()));

    // Analyzers are created before the UpgradePhase is constructed, so an entry whose analyzer
    // class cannot be instantiated stops the run before the phase starts.
    UpgradeAnalyzer[] upgradeAnalyzers = instantiateUpgradeAnalyzers(step.stepsInfo());

    int numberOfFilesUpdated = runUpgradePhase(step, upgradeAnalyzers);

    statusCallback.status(new StepCompleted(numberOfFilesUpdated, step.stepsInfo()));
  }

  /**
   * The result is index-aligned with the step entries: analyzer i belongs to upgradeSteps[i]. The
   * first failure ends the loop, because instantiateAnalyzer rethrows.
   */
  private UpgradeAnalyzer[] instantiateUpgradeAnalyzers(PreupgradeStep[] upgradeSteps) throws Exception {
    UpgradeAnalyzer[] upgradeAnalyzers = new UpgradeAnalyzer[upgradeSteps.length];

    for (int i = 0; i < upgradeSteps.length; i++) {
      upgradeAnalyzers[i] = instantiateAnalyzer(upgradeSteps[i]);
    }

    return upgradeAnalyzers;
  }

  private UpgradeAnalyzer instantiateAnalyzer(PreupgradeStep upgradeStep) throws Exception {
    try {
      // Needs a no-argument constructor. A class that is not an UpgradeAnalyzer fails the cast,
      // and that exception is caught below like any other.
      return (UpgradeAnalyzer) UpgradeAnalyzers.getUpgradeAnalyzerClass(upgradeStep, release).newInstance();
    } catch (Exception e) {
      statusCallback.status(new Failure("Cannot instantiate analyzer for upgrade step '" + upgradeStep + '\''));
      // Rethrowing after the report lets the caller still see the original cause. The Failure
      // message names only this one entry.
      throw e;
    }
  }

  private int runUpgradePhase(Step step, UpgradeAnalyzer[] upgradeAnalyzers) throws Exception {
    try {
      return new UpgradePhase(release, step.parameters(), statusCallback, upgradeAnalyzers).run();
    } catch (Exception e) {
      // The message lists every step entry, because the phase runs them together and the failing
      // one is not known here.
      statusCallback.status(new Failure("Failed to run upgrade step '" + Arrays.toString(step.stepsInfo()) + '\''));
      throw e;
    }
  }
}
