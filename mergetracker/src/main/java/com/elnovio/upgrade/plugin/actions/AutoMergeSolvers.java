/*
 * Runs every applicable solver in the given order against one item. It counts each success per
 * solver in stats and records the item in solved. A solver that throws is logged and skipped, and
 * the remaining solvers still run.
 */
package com.elnovio.upgrade.plugin.actions;

import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolver;
import com.elnovio.upgrade.plugin.merge.MergeItem;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMergeSolvers {
  private static final Logger log = LoggerFactory.getLogger(AutoMergeSolvers.class);

  public static void apply(
      Iterable<AutoMergeSolver> solvers,
      MergeItem item,
      Map<AutoMergeSolver, Integer> stats,
      Set<MergeItem> solved) {
    for (AutoMergeSolver solver : solvers) {
      if (solver.isApplicable(item)) {
        try {
          if (solver.apply(item)) {
            // The first success for a solver inserts 1, and later successes add to it.
            stats.merge(solver, 1, Integer::sum);
            solved.add(item);
          }
        } catch (Exception ex) {
          log.error("Failed to resolve config item content", ex);
        }
      }
    }
  }
}
