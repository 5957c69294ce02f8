/*
 * Hook that solvers call to persist an item's merged content.
 */
package com.elnovio.upgrade.plugin.automerge.solvers.save;

import com.elnovio.upgrade.plugin.merge.MergeItem;

import java.io.IOException;

public interface SaveStrategy {
    void save(MergeItem mergeItem, String content) throws IOException;
}
