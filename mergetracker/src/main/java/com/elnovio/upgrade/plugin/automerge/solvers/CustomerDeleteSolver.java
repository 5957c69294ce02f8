/*
 * Auto-merge solver for CUSTOMER_DELETE items that accepts an item only when it is not locked,
 * leaving content checks to the base class.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;

public final class CustomerDeleteSolver extends CustomerAutoMergeSolverBase {
    public CustomerDeleteSolver() {
        super("automerge.customerDelete", "automerge.customerDelete.id", MergeStatus.CUSTOMER_DELETE);
    }

    @Override
    protected boolean canAutoMergeContent(final MergeItem item) {
        return !item.isLocked();
    }
}
