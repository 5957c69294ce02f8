/*
 * Contract for rendering a list of auto-merge solvers as one text.
 */
package com.elnovio.upgrade.plugin.export;

import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolver;

import java.util.List;

public interface SolverExporter {

    String exportSolvers(List<AutoMergeSolver> solvers);

}
