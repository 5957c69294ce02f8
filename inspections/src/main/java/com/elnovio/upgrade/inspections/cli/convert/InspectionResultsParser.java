/*
 * Reads a directory of inspection result files into problem counts per file and per inspection.
 */
package com.elnovio.upgrade.inspections.cli.convert;

import java.nio.file.Path;
import java.util.Set;

public interface InspectionResultsParser {

    Set<InspectionResultAggregate> parseAll(Path resultDir);

}
