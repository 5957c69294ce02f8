/*
 * Declares one non-null read of the current merge items.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.MergeItem;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface MergeItemsSupplier {
    @NotNull
    Collection<MergeItem> getMergeItems();
}
