/*
 * Temp strategy for reusing an existing temp installation: populate copies nothing, and cleanup
 * only checks that the temp root exists, raising a displayable error naming it if not.
 */
package com.elnovio.upgrade.execution.modes;

import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.execution.TempStrategy;
import com.elnovio.upgrade.products.versions.Installation;

import java.nio.file.Files;

final class Update implements TempStrategy {

    @Override
    public void cleanup(Installation temp) {
        if (!Files.exists(temp.getRoot())) {
            throw new DisplayableException("cmdline.upgrade.nonExistingTemp", temp.getRoot());
        }
    }

    @Override
    public void populate(Installation temp) {
    }
}
