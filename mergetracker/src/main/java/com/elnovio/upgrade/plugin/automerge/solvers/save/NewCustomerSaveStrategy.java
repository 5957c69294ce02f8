/*
 * Writes merged content to the new customer location derived from the item, encoded with the
 * platform default charset, creating or replacing that file.
 */
package com.elnovio.upgrade.plugin.automerge.solvers.save;

import com.elnovio.upgrade.plugin.MergeItemUtils;
import com.elnovio.upgrade.plugin.merge.MergeItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class NewCustomerSaveStrategy implements SaveStrategy {
    @Override
    public void save(MergeItem mergeItem, String content) throws IOException {
        final Path path = MergeItemUtils.getPathForNewCustomerLocation(mergeItem);
        Files.write(path, content.getBytes());
    }
}
