/*
 * Auto-merge variant that walks every item in the merge item database and hands each one, with the
 * full solver list, to AutoMergeSolvers.apply.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.elnovio.upgrade.plugin.actions.AutoMergeSolvers;
import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolver;
import com.elnovio.upgrade.plugin.merge.AutoMerge;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.persistence.MergeItemDatabase;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

class CommandLineAutoMerge extends AutoMerge {
  CommandLineAutoMerge(MergeItemDatabase mergeItemDatabase) {
    super(mergeItemDatabase);
  }

  @Override
  protected void applySolvers(final List<AutoMergeSolver> solvers,
                              final IdentityHashMap<AutoMergeSolver, Integer> stats,
                              final Set<MergeItem> solved) {
    // The same stats map and solved set are passed for every item, so whatever apply records
    // collects across the whole database. Stats are keyed by solver identity, not equals.
    mergeItemDatabase.getMergeItems()
        .forEach(item -> AutoMergeSolvers.apply(solvers, item, stats, solved));
  }
}
