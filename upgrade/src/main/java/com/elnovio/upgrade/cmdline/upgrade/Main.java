/*
 * Builds an injector from the command-line module and UpgradeModule, then gets the upgrade tool
 * from it and runs it with the program arguments.
 */
package com.elnovio.upgrade.cmdline.upgrade;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.elnovio.upgrade.cmdline.UpgradeCommandLineTool;
import com.elnovio.upgrade.execution.UpgradeModule;

/**
 * Main class of the command line driven upgrade tool.
 */
public class Main {
	public static void main(String... args) {
		Injector injector = Guice.createInjector(new CmdlineUpgradeModule(), new UpgradeModule());
		createUpgradeTool(injector).run(args);
	}

	/**
	 * Takes any injector, so callers can get the tool without running main.
	 */
	static UpgradeCommandLineTool createUpgradeTool(Injector injector) {
		return injector.getInstance(UpgradeCommandLineTool.class);
	}
}
