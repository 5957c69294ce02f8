/*
 * Builds the full set of solvers once and indexes them by resolved id in construction order. It
 * also precomputes the default selection. Lookups return an id-selected subset, a single solver,
 * or the defaults. A selection that matches no id falls back to the defaults.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.google.common.collect.ImmutableList;
import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.merge.ConfigContentReader;
import com.elnovio.upgrade.plugin.merge.StatusResolver;

import io.vavr.API;
import io.vavr.Tuple;
import io.vavr.collection.Map;

import java.util.List;

public final class AutoMergeSolverRegistry {
  private final Map<String, AutoMergeSolver> solverMap;
  private final List<AutoMergeSolver> defaultSolvers;

  public AutoMergeSolverRegistry(
    StatusResolver statusResolver, ConfigContentReader contentReader, SaveStrategy strategy) {
    AutoMergeSolver[] solvers = {
      new UnchangedSolver(),
      new CopyCustomerChangesSolver(),
      new CustomerDeleteSolver(),
      new GWAddEditDeleteSolver(),
      new MergeNonConflictingSolver(statusResolver, strategy),
      new MergeConflictingSolver(statusResolver, strategy),
      new RetireTypecodesSolver(contentReader, strategy),
      new BothAddEditSolver(),
      new CopyBothAddWhenNoDifferenceSolver(),
      new AfterResolutionSolver(statusResolver, strategy),
    };

    // A linked map keeps the array order, which is the order the solvers later run in.
    this.solverMap = API.List(solvers).toLinkedMap(solver -> Tuple.of(solver.getId(), solver));
    // BothAddEditSolver and AfterResolutionSolver return false from isSelectedByDefault, so they
    // are excluded here.
    this.defaultSolvers = solverMap.values().filter(AutoMergeSolver::isSelectedByDefault).asJava();
  }

  public List<AutoMergeSolver> getAllSolvers() {
    return ImmutableList.copyOf(solverMap.values());
  }

  public List<AutoMergeSolver> getSolvers(List<String> solverIdList) {
    // The result keeps registry order, not request order. If no id matches, including an empty
    // list, the defaults are returned.
    return solverMap.values().filter(solver -> solverIdList.contains(solver.getId())).orElse(this::getDefaultSolvers).asJava();
  }

  public AutoMergeSolver getSolver(String solverId) {
    // An unknown id throws IllegalArgumentException with no message.
    return solverMap.get(solverId).getOrElseThrow(IllegalArgumentException::new);
  }

  public List<AutoMergeSolver> getDefaultSolvers() {
    return this.defaultSolvers;
  }
}
