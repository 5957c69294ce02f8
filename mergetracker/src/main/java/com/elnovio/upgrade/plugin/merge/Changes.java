package com.elnovio.upgrade.plugin.merge;

// The decision table in ComputeStatus is keyed by (customer, gw) changes.
enum Changes {
    /**
     * ADDED and DELETED reflect presence only; EDITED means both sides are present and their bytes
     * differ.
     */
    ADDED, EDITED, DELETED, NO_CHANGES
}
