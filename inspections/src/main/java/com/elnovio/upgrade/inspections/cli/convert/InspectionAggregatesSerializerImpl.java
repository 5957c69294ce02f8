/*
 * Builds CSV text: a header line, then one row per aggregate in the collection's iteration order.
 * Lines are joined with the platform line separator and have no trailing separator. An empty
 * collection yields only the header.
 */
package com.elnovio.upgrade.inspections.cli.convert;

import java.util.Collection;
import java.util.StringJoiner;

class InspectionAggregatesSerializerImpl implements InspectionAggregatesSerializer {

    private static final String CSV_HEADER = "fileName,problemName,count";

    @Override
    public String serialize(Collection<InspectionResultAggregate> inspectionAggregates) {
        StringJoiner lineJoiner = new StringJoiner(System.lineSeparator()).add(CSV_HEADER);
        inspectionAggregates.stream()
                            .map(this::formatRow)
                            .forEach(lineJoiner::add);

        return lineJoiner.toString();
    }

    /**
     * Values are written as they are. For example, file "a/B.java", name "Unused" and count 3 give
     * "a/B.java,Unused,3".
     */
    private String formatRow(InspectionResultAggregate inspectionResult) {
        return new StringJoiner(",").add(inspectionResult.getFile())
                                    .add(inspectionResult.getInspectionName())
                                    .add(String.valueOf(inspectionResult.getCount()))
                                    .toString();
    }
}
