/*
 * Prints every auto-merge solver known to the merge tracker context, formatted by the injected
 * SolverExporter, as one info log message. No target is needed: installations() returns empty for
 * this command.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.google.inject.Inject;
import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolver;
import com.elnovio.upgrade.plugin.export.SolverExporter;
import com.elnovio.upgrade.plugin.merge.persistence.ContextFactory;
import com.elnovio.upgrade.plugin.upgrade.Installations;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListMergeActionsCommand implements MergeTrackerCommand {

  private static final Logger logger = LoggerFactory.getLogger(ListMergeActionsCommand.class);

  private final SolverExporter exporter;
  private final ContextFactory contextFactory;

  @Inject
  ListMergeActionsCommand(ContextFactory contextFactory, SolverExporter solverExporter) {
    this.contextFactory = contextFactory;
    this.exporter = solverExporter;
  }

  @Override
  public void execute(@NotNull Arguments arguments) throws Exception {
    // When run as list-merge-actions, installations() is empty, so the context factory receives
    // null here and must build a context without an installation.
    Installations installations = arguments.installations().orElse(null);
    List<AutoMergeSolver> all = contextFactory.createMergeTrackerContext(installations)
      .mergeSolverRegistry()
      .getAllSolvers();

    logger.info(exporter.exportSolvers(all));
  }
}
