/*
 * Runs upgrade steps one after another in list order, each inside a TimingUtil timer whose
 * callback logs the elapsed time. The start message carries the step's position and the list size.
 * The consumer passed in does the real work of each step. All messages are looked up in the
 * command-line bundle.
 */
package com.elnovio.upgrade.cmdline.upgrade;

import com.elnovio.upgrade.cmdline.CmdlineResourceBundle;
import com.elnovio.upgrade.cmdline.util.TimingUtil;
import com.elnovio.upgrade.execution.StepExecutor;
import com.elnovio.upgrade.steps.UpgradeStep;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes tasks and logs the time taken to run each step.
 */
class TimingStepExecutor implements StepExecutor {

	private final CmdlineResourceBundle bundle;
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final TimingUtil timing;

	@Inject
	public TimingStepExecutor(CmdlineResourceBundle bundle, TimingUtil timing) {
		this.bundle = bundle;
		this.timing = timing;
	}

	@Override
	public void executeAll(List<UpgradeStep> steps, Consumer<UpgradeStep> stepExecutor) {

		// Incremented inside the timed block, so three steps read 1 of 3, 2 of 3, 3 of 3; a lambda
		// cannot reassign a plain local int.
		AtomicInteger counter = new AtomicInteger(0); // for logging position
		steps.forEach(step -> timing.runWithTimer(
			() -> {
				stepStarted(step, counter.incrementAndGet(), steps.size());
				stepExecutor.accept(step);
				// Reached only if accept returns normally, so a failing step logs no finished
				// message.
				stepFinished(step);
			},
			time -> logger.info(bundle.message("cmdline.upgrade.step.execution.time", time))
		));
	}

	private void stepStarted(UpgradeStep step, int stepNumber, int totalSteps) {
		logger.info(bundle.message("cmdline.upgrade.started", stepNumber, totalSteps, step.description()));
	}

	private void stepFinished(UpgradeStep step) {
		logger.info(bundle.message("cmdline.upgrade.finished", step.name()));
		// The separator line closes each step's block in the log.
		logger.info("========================================================================");
	}
}
