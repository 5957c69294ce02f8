/*
 * Entry point. It builds the Guice injector from MergeTrackerModule, obtains the CLI from it,
 * passes the CLI to the setup hook, then runs it with the raw arguments.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.elnovio.upgrade.util.FunctionalUtils;

import java.util.function.Consumer;

/**
 * Customizable entry point.
 */
final class Main {

  /**
   * Hook applied to the CLI just before it runs. It must be reassigned before main reaches
   * setup.accept to take effect.
   */
  static Consumer<MergeTrackerCli> setup = FunctionalUtils::nothing;

  public static void main(final String... args) {
    final Injector injector = Guice.createInjector(new MergeTrackerModule());
    final MergeTrackerCli cli = injector.getInstance(MergeTrackerCli.class);
    setup.accept(cli);
    cli.run(args);
  }

  private Main() {
  }
}
