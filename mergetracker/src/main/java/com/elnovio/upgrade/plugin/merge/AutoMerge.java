/*
 * Runs a list of auto-merge solvers and reports how many items each one solved. merge creates a
 * fresh per-solver count map and solved-item set, hands both to the subclass's applySolvers, then
 * marks every collected item resolved in the database in one call, and finally builds the report.
 * Counts are keyed by solver identity, so two equal but distinct solver objects get separate
 * counts.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.collect.Sets;
import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolver;
import com.elnovio.upgrade.plugin.merge.persistence.MergeItemDatabase;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class AutoMerge {

    protected final MergeItemDatabase mergeItemDatabase;

    protected AutoMerge(MergeItemDatabase mergeItemDatabase) {
        this.mergeItemDatabase = mergeItemDatabase;
    }

    @NotNull
    public String merge(List<AutoMergeSolver> solvers) {
        IdentityHashMap<AutoMergeSolver, Integer> stats = new IdentityHashMap<>();
        Set<MergeItem> solved = Sets.newConcurrentHashSet();
        applySolvers(solvers, stats, solved);
        mergeItemDatabase.resolve(solved);
        return buildStatisticsMessage(solvers, stats);
    }

    protected abstract void applySolvers(List<AutoMergeSolver> solvers,
                                         IdentityHashMap<AutoMergeSolver, Integer> stats,
                                         Set<MergeItem> solved);

    @NotNull
    private String buildStatisticsMessage(List<AutoMergeSolver> solvers, IdentityHashMap<AutoMergeSolver, Integer> stats) {
        return solvers.stream()
                .map(solverStatistic(stats))
                .collect(Collectors.joining("\n"));
    }

    @NotNull
    private Function<AutoMergeSolver, String> solverStatistic(Map<AutoMergeSolver, Integer> stats) {
        // One report line per solver in list order, for example "  3 - description"; a solver with
        // no entry in the map shows 0.
        return solver -> "  " + stats.getOrDefault(solver, 0) + " - " + solver.getDescription();
    }

}
