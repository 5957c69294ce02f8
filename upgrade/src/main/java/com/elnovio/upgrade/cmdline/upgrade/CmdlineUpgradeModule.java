/*
 * Wires the command-line upgrade tool into Guice. It supplies a stopwatch factory, a step executor
 * that times each step, a printing step logger, and command-line versions of the upgrade arguments
 * and message bundle. The tool, version helper, arguments and bundle are eager singletons, so they
 * are built when the injector is created; Main builds it together with UpgradeModule.
 */
package com.elnovio.upgrade.cmdline.upgrade;

import com.google.common.base.Stopwatch;
import com.google.inject.AbstractModule;
import com.elnovio.upgrade.cmdline.CmdlineResourceBundle;
import com.elnovio.upgrade.cmdline.CommandLineUpgradeArguments;
import com.elnovio.upgrade.cmdline.UpgradeCommandLineTool;
import com.elnovio.upgrade.cmdline.UpgradeStepsHandler;
import com.elnovio.upgrade.cmdline.UpgradeToolsVersionUtil;
import com.elnovio.upgrade.cmdline.util.StopwatchFactory;
import com.elnovio.upgrade.common.util.MessageBundle;
import com.elnovio.upgrade.execution.StepExecutor;
import com.elnovio.upgrade.execution.UpgradeArguments;
import com.elnovio.upgrade.execution.UpgradeExecutionLogger;
import com.elnovio.upgrade.steps.logging.PrintingUpgradeStepLogger;

/**
 * Guice module for the command-line upgrade execution.
 */
@SuppressWarnings("WeakerAccess")
public class CmdlineUpgradeModule extends AbstractModule {

	@Override
	protected void configure() {

		// utilities
		bind(StopwatchFactory.class).toInstance(Stopwatch::createUnstarted);
		bind(UpgradeCommandLineTool.class).asEagerSingleton();
		bind(UpgradeToolsVersionUtil.class).asEagerSingleton();

		// upgrade execution
		bind(StepExecutor.class).to(TimingStepExecutor.class);
		bind(UpgradeExecutionLogger.class).to(PrintingUpgradeStepLogger.class);

		// command-line specific upgrade arguments
		bind(UpgradeArguments.class).toProvider(CommandLineUpgradeArguments.class);
		bind(CommandLineUpgradeArguments.class).asEagerSingleton();

		// command line specific message bundle
		bind(MessageBundle.class).to(CmdlineResourceBundle.class);
		bind(CmdlineResourceBundle.class).asEagerSingleton();

		// injects the static members of UpgradeStepsHandler
		requestStaticInjection(UpgradeStepsHandler.class);
	}
}
