package com.elnovio.upgrade.execution;

import com.elnovio.upgrade.products.versions.Installation;

/**
 * Strategy for creating and populating the TEMP directory
 */
public interface TempStrategy {
    /**
     * Called before the beforePopulate hook and before populate; by default temp is left
     * untouched.
     */
    default void cleanup(Installation temp) {
        // Default - no cleanup
    }

    void populate(Installation temp);
}
