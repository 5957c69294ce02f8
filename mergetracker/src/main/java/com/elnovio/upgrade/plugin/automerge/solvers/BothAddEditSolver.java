/*
 * Copies the Old Customer file over the New Customer location for unlocked items in BOTH_ADD or
 * BOTH_EDIT status. It is off by default.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;

public class BothAddEditSolver extends CustomerAutoMergeSolverBase {
  public static final String BOTH_ADD_EDIT_SOLVER_ID = "automerge.bothAddEdit.id";

  public BothAddEditSolver() {
    super("automerge.bothAddEdit", BOTH_ADD_EDIT_SOLVER_ID, MergeStatus.BOTH_ADD, MergeStatus.BOTH_EDIT);
  }

  @Override
  public boolean isSelectedByDefault() {
    return false;
  }

  @Override
  protected boolean canAutoMergeContent(MergeItem mergeItem) {
    return !mergeItem.isLocked();
  }
}
