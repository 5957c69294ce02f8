/*
 * Holds merge items in a concurrent map keyed by primary path and replaces entries with modified
 * copies through compute, computeIfPresent and replaceAll. Several lookups treat a record's
 * new-customer path as that key. A status comes from StatusResolver, with a fixed fallback when
 * resolving fails. The lock flag comes from the config registry, and the resolution strategy is
 * read from settings whenever an item is created or recreated. Rename and undo methods return the
 * records of every item they touch so that the caller can notify listeners and save.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.Locations;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.ResolutionStrategy;
import com.elnovio.upgrade.plugin.merge.Status;
import com.elnovio.upgrade.plugin.merge.StatusResolver;
import com.elnovio.upgrade.plugin.merge.Version;
import com.elnovio.upgrade.plugin.merge.persistence.registry.ConfigRegistryProvider;
import com.elnovio.upgrade.plugin.merge.serializer.Record;
import com.elnovio.upgrade.plugin.settings.MergeTrackerSettings;

import io.vavr.API;
import io.vavr.collection.Iterator;
import io.vavr.collection.Seq;
import io.vavr.control.Option;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

class MergeItems {
    /**
     * Used when the status resolver throws: UNMERGEABLE in NewCustomer with all three counts at
     * zero.
     */
    private static final Status DEFAULT_STATUS = Status.status(MergeStatus.UNMERGEABLE, Version.NewCustomer, 0L, 0L, 0L);
    /**
     * Each compute-style call on this map changes a single entry atomically.
     */
    private final Map<String, MergeItem> mergeItems = new ConcurrentHashMap<>();
    private final StatusResolver statusResolver;
    private final ConfigRegistryProvider configRegistryProvider;
    private final Supplier<ResolutionStrategy> resolutionStrategy;
    private final IdeSynchronizer synchronizer;


    MergeItems(@NotNull StatusResolver statusResolver,
               @NotNull ConfigRegistryProvider configRegistryProvider,
               @NotNull IdeSynchronizer synchronizer,
               @NotNull MergeTrackerSettings settings) {
        this.statusResolver = statusResolver;
        this.configRegistryProvider = configRegistryProvider;
        // The strategy is read from settings on each call, not cached.
        this.resolutionStrategy = settings::getResolutionStrategy;
        this.synchronizer = synchronizer;
    }

    void clear() {
        mergeItems.clear();
    }

    Stream<MergeItem> stream() {
        return mergeItems.values().stream();
    }

    MergeItem getMergeItem(String key) {
        return findMergeItem(key).getOrNull();
    }

    Option<MergeItem> findMergeItem(String key) {
        return Option.of(mergeItems.get(key));
    }

    /**
     * Returns null when no item exists at the path, because updateRecord does.
     */
    Record setTags(String newCustomerPath, Set<String> tags) {
        return updateRecord(newCustomerPath, r -> r.withTags(tags));
    }

    Option<Record> findRecord(@NotNull String primaryPath) {
        return findMergeItem(primaryPath)
                .map(MergeItem::record);
    }

    Set<String> getTags() {
        return mergeItems.values().stream()
                .flatMap(item -> item.tags().stream())
                .collect(Collectors.toSet());
    }

    Record resolve(@NotNull String path) {
        return updateRecord(path, Record::resolved);
    }

    Record unresolve(@NotNull String path) {
        return updateRecord(path, Record::unresolved);
    }

    /**
     * Undoing a rename on the target side is tried first; the source-side undo runs only if that
     * finds no item renamed from this path.
     */
    Seq<Record> unmarkAsRenamed(@NotNull String path) {
        var records = undoRenameTargetToSource(path);
        return records.isEmpty() ?
                undoRenameSourceToTarget(path) :
                records;
    }

    private Seq<Record> undoRenameSourceToTarget(@NotNull String path) {
        // This is the record of the item at this item's oldBase path, if one exists; it is
        // returned after the updated record.
        var oldRecord = findRecord(path)
                .map(Record::getOldBase)
                .flatMap(this::findRecord);

        return API.Seq(updateRecord(path, Record::withRenameUndone))
                .appendAll(oldRecord);
    }

    private Seq<Record> undoRenameTargetToSource(String pathInTarget) {
        // Finds any item whose newBase equals pathInTarget but differs from its own new-customer
        // path. If there is none, the result is empty.
        var record = stream()
                .map(MergeItem::record)
                .filter(r -> r.getNewBase().equals(pathInTarget))
                .filter(r -> !r.getNewBase().equals(r.getNewCustomer()))
                .findAny();

        var records = record.map(r -> API.Seq(
                updateRecord(r.getNewCustomer(), Record::withRenameUndone),
                findRecord(pathInTarget).getOrElse(
                        () -> new Record(pathInTarget, pathInTarget, pathInTarget, false, Collections.emptyList()))
        ));

        return records.orElse(API.Seq());
    }

    Seq<Record> renameTargetToSource(@NotNull String pathInTarget, @NotNull String pathInSource) {
        // An item must exist at pathInTarget, because the result of get is dereferenced. That
        // item's record is returned unchanged after the source item's updated record.
        return API.Seq(updateRecord(pathInSource, r -> r.withNewBase(pathInTarget)),
                mergeItems.get(pathInTarget).record());
    }

    Seq<Record> renameSourceToTarget(@NotNull String pathInSource, @NotNull String pathInTarget) {
        return API.Seq(updateRecord(pathInTarget, r -> r.withOldBase(pathInSource)),
                mergeItems.get(pathInSource).record());
    }

    void retainMergeItems(Collection<Locations> locations) {
        Set<String> paths = locations.stream()
                .map(Locations::primaryPath)
                .collect(Collectors.toSet());
        // retainAll on the keySet view removes from the map every item whose primary path is not
        // among the locations.
        mergeItems.keySet().retainAll(paths);
    }

    Set<Record> updateRecords(Iterable<? extends Record> records) {
        Map<String, Record> recordMap = Iterator.ofAll(records)
                .collect(Record.toRecordMap());
        mergeItems.replaceAll(
                (path, item) -> recordMap.containsKey(path) ?
                        item.withRecord(recordMap.get(path)) :
                        item);

        // Returns the records that differ from the incoming record for their path, which includes
        // items that received none. For example, with items a and b and a record only for a, the
        // result holds b's record.
        return mergeItems.values().stream()
                .map(MergeItem::record)
                .filter(r -> !r.equals(recordMap.get(r.getNewCustomer())))
                .collect(Collectors.toSet());
    }

    MergeItem putMergeItemWithComputedStatus(Locations locations) {
        return putMergeItem(locations, true);
    }

    boolean contains(Record record) {
        // True only if the stored record at the same new-customer path equals the given record.
        return findRecord(record.getNewCustomer()).contains(record);
    }

    MergeItem putMergeItem(Locations locations, boolean refreshStatus) {
        // An absent path gets a new item with its status always computed. An existing item keeps
        // its record, takes the new locations and the current strategy, and has its status
        // recomputed only when refreshStatus is true.
        return mergeItems.compute(locations.primaryPath(), (path, oldItem) -> oldItem == null ?
                createNewMergeItem(locations) :
                recreateMergeItem(oldItem, locations, refreshStatus));
    }

    private MergeItem createNewMergeItem(Locations locations) {
        return MergeItem.newMergeItem(locations,
                isLocked(locations),
                resolveStatus(locations),
                resolutionStrategy.get());
    }

    private MergeItem recreateMergeItem(@NotNull MergeItem oldItem,
                                        Locations locations,
                                        boolean refreshStatus) {
        MergeItem mergeItem = oldItem
                .withLocations(locations)
                .withResolutionStrategy(resolutionStrategy.get());

        return refreshStatus ? mergeItem.withStatus(resolveStatus(locations)) : mergeItem;
    }

    Map<String, String> buildOldBaseToNewCustomerRenamesMap() {
        // Collectors.toMap throws IllegalStateException if two items share one oldBase; the
        // newBase map below instead keeps the first.
        return stream()
                .map(MergeItem::record)
                .filter(r -> !r.getOldBase().equals(r.getNewCustomer()))
                .collect(Collectors.toMap(Record::getOldBase, Record::getNewCustomer));
    }

    /**
     * If several items were renamed from one newBase path, any one of them is taken.
     */
    Map<String, String> buildNewBaseToNewCustomerRenamesMap() {
        return stream()
                .map(MergeItem::record)
                .filter(r -> !r.getNewBase().equals(r.getNewCustomer()))
                .collect(Collectors.toMap(Record::getNewBase, Record::getNewCustomer, (first, second) -> first));
    }

    private Status resolveStatus(Locations locations) {
        // A non-fatal exception from the resolver is logged as a warning and replaced by
        // DEFAULT_STATUS, so callers never see it.
        return API.Try(() -> statusResolver.resolve(locations))
                .onFailure(e -> synchronizer.logWarn("could not resolve item status", e))
                .getOrElse(() -> DEFAULT_STATUS);
    }

    private Record updateRecord(String path, Function<Record, Record> function) {
        // computeIfPresent leaves absent paths untouched, and in that case this method returns
        // null.
        var mergeItem = mergeItems.computeIfPresent(path, (path1, item) -> item.mapRecord(function));
        return mergeItem == null ? null : mergeItem.record();
    }

    private boolean isLocked(Locations locations) {
        // The registry is fetched again on each call, and the lock is looked up by primary path.
        return configRegistryProvider.getConfigRegistry().isLocked(locations.primaryPath());
    }
}
