/*
 * Builds command instances by asking the Guice injector for the requested class, so each command
 * receives its constructor dependencies through injection.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.google.inject.Inject;
import com.google.inject.Injector;

class CliCommandFactory implements CommandFactory {

  private final Injector injector;

  @Inject
  CliCommandFactory(Injector injector) {this.injector = injector;}

  @Override
  public MergeTrackerCommand create(Class<? extends MergeTrackerCommand> type) {
    return injector.getInstance(type);
  }
}
