/*
 * Holds how many problems of one inspection were reported against one file. Equality and hash
 * cover all three fields, so two aggregates that differ only in count are distinct set members.
 */
package com.elnovio.upgrade.inspections.cli.convert;

import java.util.Objects;

public final class InspectionResultAggregate {

    private final String file;
    private final String inspectionName;
    /**
     * The number of problem entries counted for this file and inspection pair.
     */
    private final long count;

    public InspectionResultAggregate(String file, String inspectionName, long count) {
        this.file = file;
        this.inspectionName = inspectionName;
        this.count = count;
    }

    public String getFile() {
        return file;
    }

    public String getInspectionName() {
        return inspectionName;
    }

    public long getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InspectionResultAggregate that = (InspectionResultAggregate) o;
        return count == that.count &&
                Objects.equals(file, that.file) &&
                Objects.equals(inspectionName, that.inspectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, inspectionName, count);
    }
}
