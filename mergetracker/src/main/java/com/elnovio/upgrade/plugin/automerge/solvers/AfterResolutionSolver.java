/*
 * Handles items tagged "changed-after-resolution" by delegating to an inner chain of three
 * solvers. The inner order is copy customer changes, then merge non-conflicting, then merge
 * conflicting. The first inner solver whose content check and status both match does the work. The
 * solver is off by default and accepts any content version.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.google.common.collect.Lists;
import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.StatusResolver;
import com.elnovio.upgrade.plugin.merge.Version;

import java.util.List;
import java.util.Optional;

public class AfterResolutionSolver extends AutoMergeSolverBase {

  private final List<AutoMergeSolverBase> solvers;

  AfterResolutionSolver(StatusResolver statusResolver, SaveStrategy strategy) {
    super("automerge.afterResolution", "automerge.afterResolution.id", MergeStatus.CUSTOMER_ADD, MergeStatus.CUSTOMER_EDIT, MergeStatus.BOTH_EDIT);

    // Order matters: findFirst below picks the earliest match.
    solvers = Lists.newArrayList(
            new CopyCustomerChangesSolver(),
            new MergeNonConflictingSolver(statusResolver, strategy),
            new MergeConflictingSolver(statusResolver, strategy)
    );
  }

  @Override
  public boolean isSelectedByDefault() {
    return false;
  }

  @Override
  protected boolean canAutoMergeContent(MergeItem item) {
    return item.tags().contains("changed-after-resolution") && !item.isLocked();
  }

  @Override
  public boolean apply(MergeItem mergeItem) throws Exception {
    // Only canAutoMergeContent and matchingMergeStatus are checked here. The inner solvers'
    // isResolved and New Base content checks are not applied.
    Optional<AutoMergeSolverBase> solver = solvers.stream()
            .filter(s -> s.canAutoMergeContent(mergeItem))
            .filter(s -> s.matchingMergeStatus(mergeItem))
            .findFirst();

    // Returns false when no inner solver matches.
    return solver.isPresent() && solver.get().apply(mergeItem);
  }

  @Override
  protected boolean applicableTo(Version version) {
    // Overrides the New Base-only default so any content version qualifies.
    return true;
  }
}
