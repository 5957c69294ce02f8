/*
 * Rebuilds the in-memory merge items when run as a progress task, but only while a merge is in
 * progress. It loads the stored records and collects the current merge locations. It then drops
 * items outside those locations and recomputes each item in parallel. Records that MergeItems
 * reports as not yet saved are queued for saving. Tree listeners get updateStart before this work
 * and updateEnd afterwards, even when the work fails.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.MergeTrackerBundle;
import com.elnovio.upgrade.plugin.merge.ConfigItemCollector;
import com.elnovio.upgrade.plugin.merge.Locations;
import com.elnovio.upgrade.plugin.merge.MergeTreeUpdateListener;
import com.elnovio.upgrade.plugin.merge.Progress;
import com.elnovio.upgrade.plugin.merge.serializer.Record;
import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;
import com.elnovio.upgrade.plugin.settings.PathMatchers;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;

import io.vavr.collection.HashSet;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Queues, computes and saves merge items
 */
class UpdateStateTask implements Consumer<Progress> {
	private final RecordRepository recordRepository;
	private final MergeItemDatabaseImpl mergeItemDatabase;
	private final Predicate<Locations> updateStatus;
	private final PathMatchers pathMatchers;
	private final MergeItems mergeItems;
	private final ConfigItemCollector configItemCollector;
	private final UpgradeManager upgradeManager;
	private final MergeTreeUpdateListener mergeTreeUpdatePublisher;

	UpdateStateTask(MergeItemDatabaseImpl mergeItemDatabase, Predicate<Locations> updateStatus,
					Supplier<PathMatchers> matchersSupplier, RecordRepository recordRepository,
					MergeTreeUpdateListener mergeTreeUpdatePublisher,
					ConfigItemCollector configItemCollector) {
		this.mergeItemDatabase = mergeItemDatabase;
		this.mergeItems = mergeItemDatabase.mergeItems;
		this.updateStatus = updateStatus;
		// The matchers are captured once, when the task is constructed. Exclusion changes made
		// later are not seen by this run.
		this.pathMatchers = matchersSupplier.get();
		this.upgradeManager = mergeItemDatabase.upgradeManager;
		this.recordRepository = recordRepository;
		this.mergeTreeUpdatePublisher = mergeTreeUpdatePublisher;
		this.configItemCollector = configItemCollector;
	}

	@Override
	public void accept(@NotNull Progress indicator) {
		// Outside a merge the task does nothing, not even stopping the indicator.
		if (upgradeManager.isMerging()) {
			indicator.setIndeterminate(true);
			indicator.setText(MergeTrackerBundle.message("merge.panel.loadingMergeItems"));
			updateState(indicator);
			indicator.stop();
		}
	}

	private void updateState(Progress indicator) {
		try {
			mergeTreeUpdatePublisher.updateStart();
			// Records are loaded before the items are rebuilt, so updateRecords below compares the
			// recomputed items against the stored state.
			HashSet<Record> loaded = HashSet.ofAll(recordRepository.loadAttributes());
			Set<Locations> locations = collectMergeItemLocations();
			// Retaining first removes items whose locations no longer exist before the remaining
			// locations are recomputed.
			mergeItems.retainMergeItems(locations);
			recreateItems(indicator, locations);
			HashSet<Record> notSaved = HashSet.ofAll(mergeItems.updateRecords(loaded));
			if (!notSaved.isEmpty()) {
				mergeItemDatabase.enqueueSave(notSaved);
			}
		} catch (Exception e) {
			// Failures are logged, not rethrown, so accept still reaches indicator.stop.
			mergeItemDatabase.synchronizer.logError("Failed to refresh state", e);
		} finally {
			mergeTreeUpdatePublisher.updateEnd();
		}
	}

	private Set<Locations> collectMergeItemLocations() {
		return configItemCollector.collectConfigItems(
				upgradeManager.installations().get(),
				path -> pathMatchers.isExcluded(path) || recordRepository.relativePathIsDb(path),
				mergeItemDatabase.oldBaseToNewCustomerFunction(),
				mergeItemDatabase.newBaseToNewCustomerFunction());
	}

	private void recreateItems(Progress indicator, Collection<Locations> mergeItemLocations) {
		// The counter starts at 1, so each report is the count of started items over the total.
		// With 4 locations the reports are 0.25, 0.5, 0.75 and 1.0. Because threads run in
		// parallel, messages may reach the indicator out of order. An empty collection runs no
		// iteration, so no division by zero occurs.
		AtomicInteger actual = new AtomicInteger(1);
		int total = mergeItemLocations.size();
		indicator.setIndeterminate(false);
		mergeItemLocations.parallelStream().forEach(locations -> {
			indicator.setProgress((double) actual.getAndIncrement() / total, MergeTrackerBundle.message("merge.panel.analyzingStatuses", locations.primaryPath()));
			// Each location is re-inserted with the result of the updateStatus predicate for it.
			mergeItems.putMergeItem(locations, updateStatus.test(locations));
		});
	}
}
