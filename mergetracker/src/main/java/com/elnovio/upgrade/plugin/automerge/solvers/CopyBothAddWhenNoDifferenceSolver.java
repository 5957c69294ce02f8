package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.merge.ChangeStat;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;

/**
 * Copies the Old Customer file for unlocked BOTH_ADD items that have recorded changes and no
 * unresolved conflicts.
 */
public class CopyBothAddWhenNoDifferenceSolver extends CustomerAutoMergeSolverBase {

  public CopyBothAddWhenNoDifferenceSolver() {
    super("automerge.copyBothAddWhenNoDifference", "automerge.copyBothAddWhenNoDifference.id", MergeStatus.BOTH_ADD);
  }

  @Override
  protected boolean canAutoMergeContent(MergeItem mergeItem) {
    // The isBothAdd check repeats the status filter. The non-empty changes check excludes items
    // with no recorded changes.
    return
      mergeItem.status().mergeStatus().isBothAdd() &&
      !mergeItem.status().changes().isEmpty() &&
      !mergeItem.status().hasChanges(ChangeStat.UnresolvedConflicts) &&
      !mergeItem.isLocked();
  }
}
