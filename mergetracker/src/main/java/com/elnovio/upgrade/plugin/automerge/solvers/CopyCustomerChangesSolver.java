package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;

/**
 * Copies the Old Customer file for unlocked items in CUSTOMER_EDIT or CUSTOMER_ADD status.
 */
public final class CopyCustomerChangesSolver extends CustomerAutoMergeSolverBase {
  public CopyCustomerChangesSolver() {
    super("automerge.copyCustomerChanges", "automerge.copyCustomerChanges.id", MergeStatus.CUSTOMER_EDIT, MergeStatus.CUSTOMER_ADD);
  }

  @Override
  protected boolean canAutoMergeContent(MergeItem mergeItem) {
    return !mergeItem.isLocked();
  }
}
