/*
 * Runs a document transformation configured entirely by step parameters. The constructor reads the
 * file sets and builds an XPathUpgrader from the same parameters, and execute hands that upgrader
 * to a fresh UpgradeStepHelper on each run.
 */
package com.elnovio.upgrade.steps.general.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.StepParameters;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepFileSet;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;
import com.elnovio.upgrade.steps.util.document.UpgradeDocument;
import com.elnovio.upgrade.steps.xml.XPathUpgrader;

import java.util.List;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * This upgrade step transforms documents using the {@link #docUpgrader}.<br>
 * It configures the UpgradeStepHelper with fileSets to work on only those files
 */
public class TransformDocumentUpgradeStep extends BaseUpgradeStep {

	private final List<UpgradeStepFileSet> fileSets;
	private final UnaryOperator<UpgradeDocument<?>> docUpgrader;

	public TransformDocumentUpgradeStep(StepMetadata metadata) {
		super(metadata);
		// Parameters are read once here, so any error from reading them surfaces when UpgradeSteps
		// creates the step, not when it runs; YAML steps without a class key use this class.
		StepParameters params = metadata.getParameters();
		fileSets = CommonParameters.loadFileSets(params);
		docUpgrader = new XPathUpgrader(params);
	}

	@Override
	public void execute(
			@NotNull final UpgradeContext context,
			@NotNull final UpgradeStepLogger logger,
			@NotNull final UpgradeStepsConfig config) {
		UpgradeStepHelper helper = UpgradeStepHelper.of(context, logger, config)
				.withUpgrader(docUpgrader);
		// File sets are upgraded in list order with the same upgrader.
		fileSets.forEach(helper::upgrade);
	}

}
