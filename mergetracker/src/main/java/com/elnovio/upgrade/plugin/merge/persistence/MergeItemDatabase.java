/*
 * Declares the store of merge items that the tracker reads and changes; through the three
 * interfaces it extends it also supplies items and receives status-change and settings-change
 * callbacks. Its operations cover lookup by full path, resolving and unresolving items, tagging,
 * marking and unmarking renames in either direction, the initialize, refresh and clear calls,
 * reacting to changed records, and two functions that map one path string to another.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.serializer.Record;
import com.elnovio.upgrade.plugin.settings.UpgradeSettingsListener;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public interface MergeItemDatabase extends MergeItemsSupplier, StatusesChangedListener, UpgradeSettingsListener {

    @NotNull
    Collection<MergeItem> getItemsOnlyInNewCustomer();

    @NotNull
    Optional<MergeItem> getMergeItemByFullPath(@NotNull String fullPath);

    void resolve(@NotNull Iterable<MergeItem> items);

    void unresolve(@NotNull Iterable<MergeItem> items);

    void setTags(@NotNull Map<String, Set<String>> tags);

    @NotNull
    Set<String> getAllTags();

    void renameTargetToSource(@NotNull String target, @NotNull String source);

    void renameSourceToTarget(@NotNull String source, @NotNull String target);

    void unmarkAsRenamed(@NotNull String path);

    void initialize();

    void refresh();

    void refresh(Set<MergeItem> mergeItems);

    void recordsChanged(Iterable<? extends Record> recordIds);

    void clear();

    Function<String, String> oldBaseToNewCustomerFunction();

    Function<String, String> newBaseToNewCustomerFunction();
}
