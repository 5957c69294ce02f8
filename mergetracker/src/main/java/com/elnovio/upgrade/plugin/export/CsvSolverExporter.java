/*
 * Renders solvers as CSV text: a fixed header, then one comma-joined row per solver, with
 * descriptions quoted when needed.
 */
package com.elnovio.upgrade.plugin.export;

import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolver;

import io.vavr.collection.Stream;

import java.util.List;
import java.util.StringJoiner;

/**
 * Writes one header row, then one row per solver in list order. An empty list gives just the
 * header.
 */
public class CsvSolverExporter implements SolverExporter {

    private static final String SOLVER_HEADER = "Id,Description,EnabledByDefault";

    @Override
    public String exportSolvers(List<AutoMergeSolver> solvers) {
        // Rows are joined by a bare newline with no trailing line break, so the text ends right
        // after the last row.
        return Stream.ofAll(solvers)
                .map(this::exportSolver)
                .prepend(SOLVER_HEADER)
                .mkString("\n");
    }

    private String exportSolver(AutoMergeSolver autoMergeSolver) {
        // Columns follow the header order: id, escaped description, then the default flag printed
        // as true or false.
        return new StringJoiner(",").add(autoMergeSolver.getId())
                .add(escapeCsv(autoMergeSolver.getDescription()))
                .add(String.valueOf(autoMergeSolver.isSelectedByDefault()))
                .toString();
    }

    private static String escapeCsv(String value) {
        if (value != null && (value.contains(",") || value.contains("\"")
                || value.contains("\n") || value.contains("\r"))) {
            // Embedded quotes are doubled inside the wrapping quotes, so a"b,c becomes "a""b,c".
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        // Null and values without commas, quotes or line breaks are returned unchanged.
        return value;
    }

}
