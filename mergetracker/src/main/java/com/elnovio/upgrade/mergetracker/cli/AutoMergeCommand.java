/*
 * Runs automatic merging on the target installation and logs the resulting statistics. execute
 * resolves the installations and builds a merge tracker context from them. It picks solvers from
 * the context's registry by the requested action ids, initializes the merge item database, and
 * hands both to CommandLineAutoMerge. The returned statistics string is printed under a title
 * line. If installations() yields nothing, the chain stops and nothing is merged or logged.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.google.inject.Inject;
import com.elnovio.upgrade.cmdline.CommandLineBundle;
import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolver;
import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolverRegistry;
import com.elnovio.upgrade.plugin.merge.persistence.ContextFactory;
import com.elnovio.upgrade.plugin.merge.persistence.MergeItemDatabase;
import com.elnovio.upgrade.plugin.merge.persistence.MergeTrackerContext;

import io.vavr.collection.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AutoMergeCommand implements MergeTrackerCommand {
  private final ContextFactory contextFactory;
  private final Logger log = LoggerFactory.getLogger(getClass());

  @Inject
  public AutoMergeCommand(ContextFactory contextFactory) {
    this.contextFactory = contextFactory;
  }

  @Override
  public void execute(@NotNull Arguments arguments) throws Exception {
    arguments.installations()
        .map(contextFactory::createMergeTrackerContext)
        .map(context -> performAutoMerge(arguments, context))
        .ifPresent(this::showStats);
  }

  private String performAutoMerge(@NotNull Arguments arguments, @NotNull MergeTrackerContext context) {
    final List<String> actionIds = List.ofAll(arguments.mergeActionIds());
    final AutoMergeSolverRegistry mergeSolverRegistry = context.mergeSolverRegistry();
    final List<AutoMergeSolver> solvers = applicableSolvers(mergeSolverRegistry, actionIds);
    final MergeItemDatabase mergeItemDatabase = initializeDatabase(context);
    return executeMerge(solvers, mergeItemDatabase);
  }


  private List<AutoMergeSolver> applicableSolvers(AutoMergeSolverRegistry registry, List<String> mergeActionIds) {
    // vavr's orElse swaps an empty lookup result for the registry's default solvers, so an
    // unmatched or empty request still merges with the defaults instead of doing nothing.
    return List.ofAll(registry.getSolvers(mergeActionIds.asJava())).orElse(registry.getDefaultSolvers());
  }

  @NotNull
  private String executeMerge(List<AutoMergeSolver> solvers, MergeItemDatabase mergeItemDatabase) {
    return new CommandLineAutoMerge(mergeItemDatabase)
        .merge(solvers.toJavaList());
  }

  private void showStats(String statistics) {
    // The title and the statistics go out as two separate info lines, both worded from the
    // command-line bundle.
    log.info(CommandLineBundle.defaultBundle().message("automerge.stats.title"));
    log.info(CommandLineBundle.defaultBundle().message("automerge.stats.text", statistics));
  }

  @NotNull
  private MergeItemDatabase initializeDatabase(MergeTrackerContext context) {
    MergeItemDatabase mergeItemDatabase = context.mergeItemDatabase();
    // The database is initialized before it reaches the merge, the same order ReportCommand uses
    // before reading items.
    mergeItemDatabase.initialize();
    return mergeItemDatabase;
  }
}
