/*
 * Turns preupgrade status events into command-line log output and records whether the run failed.
 * The tool creates one instance per run, giving it the number of phases it expects over all
 * passes. Each StepStarted advances a step counter and starts a stopwatch. Each StepCompleted adds
 * its updated-file count and logs the elapsed time, and when the counter reaches that total it
 * also logs a completion summary. Raw process lines go to the given server-log consumer.
 */
package com.elnovio.upgrade.cmdline.preupgrade;

import com.google.common.base.Joiner;
import com.elnovio.upgrade.PreupgradeBundle;
import com.elnovio.upgrade.cmdline.PreupgradeCmdlineBundle;
import com.elnovio.upgrade.common.protocol.PreupgradeStep;
import com.elnovio.upgrade.common.protocol.status.Failure;
import com.elnovio.upgrade.common.protocol.status.Message;
import com.elnovio.upgrade.common.protocol.status.Started;
import com.elnovio.upgrade.common.protocol.status.Status;
import com.elnovio.upgrade.common.protocol.status.StepCompleted;
import com.elnovio.upgrade.common.protocol.status.StepProgress;
import com.elnovio.upgrade.common.protocol.status.StepStarted;
import com.elnovio.upgrade.common.protocol.status.Warning;
import com.elnovio.upgrade.upgrade.PreupgradeCallback;

import io.vavr.API;
import io.vavr.Predicates;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CommandLinePreupgradeCallback implements PreupgradeCallback {

  private final Logger logger = LoggerFactory.getLogger(this.getClass());
  private final Consumer<String> serverLog;
  private final int total;
  /**
   * Set by upgradeFailed; the tool reads it before starting the base pass and again to choose the
   * exit status.
   */
  private final AtomicBoolean failed = new AtomicBoolean();
  /**
   * Counts StepStarted events across both passes, so it can rise past the phase count of a single
   * pass.
   */
  private int step;
  private int filesUpdated;
  private final StopWatch preupgradeStepTime = new StopWatch();
  private final Consumer<Message> warningLogger;

  CommandLinePreupgradeCallback(Consumer<String> serverLog, int total, boolean warningsAsErrors) {
    this.serverLog = serverLog;
    this.total = total;
    // Chosen once here; the flag only changes the log level of warnings and never marks the run as
    // failed.
    this.warningLogger = warningsAsErrors ? this::logError : this::logWarning;
  }

  public void upgradeFailed(String message, Throwable exception) {
    logger.error(message);
    logger.error(PreupgradeBundle.message("preupgrade.failure.message"), exception);
    failed.set(true);
  }

  public boolean isFailed() {
    return failed.get();
  }

  public void processLine(String line) {
    serverLog.accept(line);
  }

  public void status(Status status) {
    // Cases are tried in order and the first matching type wins; the catch-all last case keeps
    // Match from throwing on status types not listed, and those are ignored.
    API.Match(status).of(
            type(Started.class, it -> logInfo("cmdline.preupgrade.started")),
            type(StepStarted.class, this::stepStarted),
            type(StepCompleted.class, this::stepCompleted),
            type(StepProgress.class, this::stepProgress),
            type(Failure.class, this::logError),
            type(Warning.class, warningLogger::accept),
            API.Case(API.$(), () -> null));
  }

  private void stepStarted(StepStarted status) {
    step++;
    logInfo("cmdline.preupgrade.stepStarted", formatSteps(status.stepsInfo()), step, total);
    // The stopwatch is started here and split and reset in stepCompleted, so each StepCompleted
    // needs a StepStarted before it; a failed step sends no StepCompleted, so it is reset here too.
    preupgradeStepTime.reset();
    preupgradeStepTime.start();
  }


  private void stepCompleted(StepCompleted status) {
    filesUpdated += status.filesUpdated();
    logInfo("cmdline.preupgrade.stepCompleted", formatSteps(status.stepsInfo()), step, total);
    preupgradeStepTime.split();
    logInfo("cmdline.preupgrade.step.execution.time", preupgradeStepTime.toSplitString());
    preupgradeStepTime.reset();

    // With a total of 4, only the StepCompleted after the fourth StepStarted logs the summary,
    // carrying the sum of filesUpdated over all completed steps.
    if (step == total) {
      logInfo("cmdline.preupgrade.complete", filesUpdated);
    }

  }

  private void stepProgress(StepProgress status) {
    // Only progress statuses flagged as changed content are logged, printed as message
    // [progress/total].
    if (status.isContentChanged()) {
      logger.info("{} [{}/{}]", status.message(), status.progress(), status.total());
    }
  }

  private void logInfo(String key, Object... params) {
    // The bundle is rebuilt on every call, and the message for the key is formatted with the given
    // parameters.
    logger.info(PreupgradeCmdlineBundle.preupgradeBundle().message(key, params));
  }

  private void logWarning(Message message) {
    logger.warn("{}: {}", message.location(), message.message());
  }


  private void logError(Message message) {
    logger.error("{}: {}", message.location(), message.message());
  }

  private static String formatSteps(PreupgradeStep[] parts) {
    // Steps are joined by their toString with commas and no spaces, so two steps print as A,B.
    return Joiner.on(',').join(parts);
  }

  // Match case that hands statuses of the given type to the consumer.
  private static <T> API.Match.Case<T, Void> type(Class<T> type, Consumer<T> consumer) {
    return API.Case(API.$(Predicates.instanceOf(type)), it -> API.run(() -> consumer.accept(it)));
  }
}
