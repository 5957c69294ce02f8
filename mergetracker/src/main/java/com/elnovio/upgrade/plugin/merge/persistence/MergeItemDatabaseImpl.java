/*
 * Keeps the in-memory merge items, held in MergeItems, in step with stored records and the file
 * tree, and tells listeners about changes. Read methods query MergeItems directly. Methods that
 * change records update MergeItems, publish the changed paths to the item listener, and then queue
 * a background save through the synchronizer in batches. Wider rebuilds run as an UpdateStateTask
 * on the queue runner; the task receives this object and a predicate over locations. File events
 * and settings events are subscribed to only if the upgrade manager reports merging at
 * construction.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.MergeTrackerBundle;
import com.elnovio.upgrade.plugin.merge.ConfigItemCollector;
import com.elnovio.upgrade.plugin.merge.Locations;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeItemListener;
import com.elnovio.upgrade.plugin.merge.MergeTreeUpdateListener;
import com.elnovio.upgrade.plugin.merge.QueueRunner;
import com.elnovio.upgrade.plugin.merge.Version;
import com.elnovio.upgrade.plugin.merge.serializer.Record;
import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;
import com.elnovio.upgrade.plugin.settings.MergeTrackerSettings;
import com.elnovio.upgrade.plugin.settings.PathMatchers;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.util.PathUtils;

import io.vavr.API;
import io.vavr.collection.Iterator;
import io.vavr.collection.Seq;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

final class MergeItemDatabaseImpl implements MergeItemDatabase {
    /**
     * Records per synchronizer.save call; for example, 120 records are saved as batches of 50, 50
     * and 20.
     */
    private static final int SAVE_BATCH_SIZE = 50;
    private final MergeItemListener mergeItemUpdatePublisher;
    private final MergeTreeUpdateListener mergeTreeUpdatePublisher;
    final UpgradeManager upgradeManager;
    private final RecordRepository serializer;
    private final QueueRunner queueRunner;
    final MergeItems mergeItems;
    final IdeSynchronizer synchronizer;
    private final Supplier<PathMatchers> matchersSupplier;
    private final ConfigItemCollector configItemCollector;


    MergeItemDatabaseImpl(@NotNull IdeSynchronizer synchronizer,
                          @NotNull MergeTrackerSettings upgradeSettings,
                          @NotNull QueueRunner queueRunner, RecordRepository serializer,
                          @NotNull MergeItemListener mergeItemUpdatePublisher,
                          @NotNull MergeItems mergeItems,
                          @NotNull UpgradeManager upgradeManager,
                          @NotNull MergeTreeUpdateListener mergeTreeUpdatePublisher,
                          @NotNull ConfigItemCollector configItemCollector) {
        this.upgradeManager = upgradeManager;
        this.queueRunner = queueRunner;
        this.mergeItemUpdatePublisher = mergeItemUpdatePublisher;
        this.mergeTreeUpdatePublisher = mergeTreeUpdatePublisher;
        this.serializer = serializer;
        this.mergeItems = mergeItems;

        // Subscription is decided once, here. If merging is not active at construction, this
        // object gets no file or settings events from the synchronizer.
        if (this.upgradeManager.isMerging()) {
            synchronizer.subscribeToFileEvents(this);
            synchronizer.subscribeToSettingsChangedEvents(this);
        }
        this.synchronizer = synchronizer;

        // createMatchers runs on every get, so each queued update task sees the settings current
        // when it runs.
        this.matchersSupplier = upgradeSettings::createMatchers;
        this.configItemCollector = configItemCollector;
    }

    @Override
    @NotNull
    public Optional<MergeItem> getMergeItemByFullPath(@NotNull String fullPath) {
        // Keys in MergeItems are paths relative to the root of the target's first configuration
        // module; a full path that does not relativize against that root yields an empty result.
        final Path path = Paths.get(fullPath);
        final Module module = upgradeManager.installations().get().target().configurationModules().get(0);
        return PathUtils.relativize(module.getModuleRoot(), path)
                .flatMap(key -> mergeItems.findMergeItem(key).toJavaOptional());
    }

    @Override
    @NotNull
    public Collection<MergeItem> getMergeItems() {
        // Items that exist only in NewCustomer are left out here and returned by
        // getItemsOnlyInNewCustomer instead, so together the two lists split all items.
        return mergeItems.stream()
                .filter(item -> !onlyInNewCustomer(item))
                .collect(Collectors.toList());
    }

    @Override
    public @NotNull Collection<MergeItem> getItemsOnlyInNewCustomer() {
        return mergeItems.stream()
                .filter(MergeItemDatabaseImpl::onlyInNewCustomer)
                .collect(Collectors.toList());
    }

    @Override
    public @NotNull Set<String> getAllTags() {
        return mergeItems.getTags();
    }

    @Override
    public void patternsUpdated() {
        // A settings change reruns the same update as initialize.
        initialize();
    }

    @Override
    public void clear() {
        mergeItems.clear();
    }

    @Override
    public void initialize() {
        // The predicate is false for every location. By contrast, refresh() passes true for all
        // locations, and refresh(Set) is true only for the given items' primary paths.
        enqueueUpdate(locations -> false);
    }

    @Override
    public void refresh() {
        enqueueUpdate(locations -> true);
    }

    @Override
    public void refresh(Set<MergeItem> mergeItems) {
        enqueueUpdate(locationIsOneOf(mergeItems.stream()
                .map(MergeItem::primaryPath)
                .collect(Collectors.toSet())));
    }

    @Override
    public void refreshStatuses(Iterable<String> paths) {
        // Full paths without an item are dropped. Each found item is put back with its status
        // recomputed from its current locations. No save is queued, because records are not
        // changed.
        Set<String> updatedPaths = Stream.ofAll(paths)
                .map(this::getMergeItemByFullPath)
                .flatMap(Option::ofOptional)
                .map(MergeItem::locations)
                .map(mergeItems::putMergeItemWithComputedStatus)
                .map(MergeItem::primaryPath)
                .toJavaSet();

        notifyAboutItemChanges(updatedPaths);
    }

    @Override
    public void resolve(@NotNull Iterable<MergeItem> mergeItems) {
        modifyCorrespondingRecords(mergeItems, this.mergeItems::resolve);
    }

    @Override
    public void unresolve(@NotNull Iterable<MergeItem> mergeItems) {
        modifyCorrespondingRecords(mergeItems, this.mergeItems::unresolve);
    }

    @Override
    public void setTags(@NotNull Map<String, Set<String>> itemTags) {
        // Each entry maps a primary path to that item's new tag set. Listeners are told first, and
        // the save runs later on the queue runner.
        var changed = itemTags.entrySet().stream()
                .map(e -> mergeItems.setTags(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
        notifyListeners(changed);
        enqueueSave(changed);
    }

    @Override
    public void renameTargetToSource(@NotNull String from, @NotNull String to) {
        // The rename returns the records of both items involved; saveRename stores them and reruns
        // the update for those paths.
        saveRename(mergeItems.renameTargetToSource(from, to));
    }

    @Override
    public void renameSourceToTarget(@NotNull String pathInSource, @NotNull String pathInTarget) {
        saveRename(mergeItems.renameSourceToTarget(pathInSource, pathInTarget));
    }

    @Override
    public void unmarkAsRenamed(@NotNull String primaryPath) {
        saveRename(mergeItems.unmarkAsRenamed(primaryPath));
    }

    @Override
    public void recordsChanged(Iterable<? extends Record> changes) {
        // Records whose new-customer path has no item are dropped first. The renamed check looks
        // only at records that differ from the stored ones. The else branch still stores and
        // notifies every record with an item, including records already equal to the stored one.
        Seq<? extends Record> recordsWithItems = Stream.ofAll(changes)
                .removeAll(r -> mergeItems.findMergeItem(r.getNewCustomer()).isEmpty());
        if (recordsWithItems
                .removeAll(mergeItems::contains)
                .exists(Record::isRenamed)) {
            // This signals change on renames, update the whole tree
            enqueueUpdate(locations -> true);
        } else {
            mergeItems.updateRecords(recordsWithItems);
            notifyListeners(recordsWithItems);
        }
    }

    private static boolean onlyInNewCustomer(MergeItem mergeItem) {
        // This is true only when NewCustomer is the sole version holding the module; an item also
        // present in any other version gives false.
        return mergeItem.locations().versionsWithModule().equals(API.Set(Version.NewCustomer));
    }

    private void saveRename(Seq<Record> records) {
        enqueueSave(records);
        // The update is limited to locations whose primary path is the new-customer path of one of
        // the saved records.
        enqueueUpdate(locationIsOneOf(records
                .map(Record::getNewCustomer)
                .toJavaSet()));
    }

    private void modifyCorrespondingRecords(Iterable<MergeItem> mergeItems, Function<String, Record> resolve) {
        // The function maps each primary path to the updated record for that item.
        List<Record> records = Iterator.ofAll(mergeItems)
                .map(MergeItem::primaryPath)
                .map(resolve)
                .toJavaList();
        notifyListeners(records);
        enqueueSave(records);
    }

    private void notifyListeners(Iterable<? extends Record> changedRecords) {
        Set<String> paths = Iterator.ofAll(changedRecords)
                .map(Record::getNewCustomer)
                .toJavaSet();
        notifyAboutItemChanges(paths);
    }

    private void enqueueUpdate(Predicate<Locations> updateStatus) {
        // Every call queues its own task, so several quick calls run several full updates one
        // after another.
        queueRunner.enqueue(MergeTrackerBundle.message("merge.panel.loadingMergeItems.title"),
                new UpdateStateTask(
                        this, updateStatus,
                        matchersSupplier, serializer,
                        mergeTreeUpdatePublisher, configItemCollector));
    }

    @Override
    public Function<String, String> oldBaseToNewCustomerFunction() {
        // The map is built once, when the function is created, so renames made later are not seen.
        // A path that no item was renamed from comes back unchanged.
        Map<String, String> oldBaseToNewCustomerMap = mergeItems.buildOldBaseToNewCustomerRenamesMap();
        return oldBasePath -> {
            final var newCustomerPath = oldBaseToNewCustomerMap.get(oldBasePath);
            return newCustomerPath == null ? oldBasePath : newCustomerPath;
        };
    }

    @Override
    public Function<String, String> newBaseToNewCustomerFunction() {
        // Paths that no item was renamed from are returned unchanged.
        Map<String, String> newBaseToNewCustomerMap = mergeItems.buildNewBaseToNewCustomerRenamesMap();
        return newBasePath -> newBaseToNewCustomerMap.getOrDefault(newBasePath, newBasePath);
    }

    private static Predicate<Locations> locationIsOneOf(Set<String> paths) {
        // Locations are matched only by primary path.
        return locations -> paths.contains(locations.primaryPath());
    }

    void enqueueSave(Iterable<Record> records) {
        // The records are partitioned only when the task runs, so the iterable is read at that
        // time and not at enqueue.
        queueRunner.enqueue(MergeTrackerBundle.message("merge.panel.savingMergeItems"), progress -> {
            Seq<Seq<Record>> batches = partition(records, SAVE_BATCH_SIZE);
            batches.zipWithIndex().forEach(batch -> {
                synchronizer.save(batch._1.asJava());
                // The fraction is set to the index of the batch just saved over the batch count;
                // three batches give 0, 1/3 and 2/3.
                progress.setFraction((double) batch._2 / batches.size());
            });
        });
    }

    private void notifyAboutItemChanges(Set<String> paths) {
        if (!paths.isEmpty()) {
            // The listener gets a supplier, so items are looked up only when it is called. A path
            // whose item was removed by then gives null.
            mergeItemUpdatePublisher.mergeItemChanged(() -> paths.stream()
                    .map(mergeItems::getMergeItem)
                    .collect(Collectors.toList()));
        }
    }

    private <V> Seq<Seq<V>> partition(Iterable<V> map, int size) {
        // grouped yields consecutive groups of the given size with a shorter last group, and
        // toVector makes the size available. Empty input gives no batches and no save call.
        return Iterator.ofAll(map).grouped(size).toVector();
    }
}
