/*
 * Turns a collection of inspection result aggregates into one text document.
 */
package com.elnovio.upgrade.inspections.cli.convert;

import java.util.Collection;

public interface InspectionAggregatesSerializer {

    String serialize(Collection<InspectionResultAggregate> inspectionAggregates);

}
