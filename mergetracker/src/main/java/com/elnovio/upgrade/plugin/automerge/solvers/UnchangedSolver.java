/*
 * Solver that accepts NO_CHANGE items as merged and leaves their content as it is.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.merge.MergeStatus;

public final class UnchangedSolver extends ElnovioAutoMergeSolverBase {
    public UnchangedSolver() {
        super("automerge.unchanged", "automerge.unchanged.id", MergeStatus.NO_CHANGE);
    }
}
