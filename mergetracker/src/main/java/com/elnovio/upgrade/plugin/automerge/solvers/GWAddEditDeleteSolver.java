package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.merge.MergeStatus;

public final class GWAddEditDeleteSolver extends ElnovioAutoMergeSolverBase {
    /**
     * One solver for all three Elnovio-side statuses: add, edit and delete.
     */
    public GWAddEditDeleteSolver() {
        super("automerge.gwAddEditDelete",
                "automerge.gwAddEditDelete.id",
                MergeStatus.GW_ADD,
                MergeStatus.GW_EDIT,
                MergeStatus.GW_DELETE);
    }
}
