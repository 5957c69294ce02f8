/*
 * Assembles a MergeTrackerContext for a given, possibly null, Installations value. The record
 * repository comes from the injected factory, and the same instance is handed both to the
 * synchronizer factory and to the context builder. The injected listeners and save strategy are
 * shared by every context built here, while the queue runner and settings repository are created
 * anew per call. The status cache log is routed to this class's debug logger.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.merge.MergeItemListener;
import com.elnovio.upgrade.plugin.merge.MergeTreeUpdateListener;
import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;
import com.elnovio.upgrade.plugin.settings.InMemSettingsRepository;
import com.elnovio.upgrade.plugin.settings.UpgradeSettingsListener;
import com.elnovio.upgrade.plugin.upgrade.Installations;
import com.elnovio.upgrade.utils.UpgradeManagerFactory;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

public final class ContextFactory {

    private final IdeSynchronizerFactory synchronizerFactory;
    private final UpgradeManagerFactory upgradeManagerFactory;
    private final MergeItemListener mergeItemListener;
    private final MergeTreeUpdateListener mergeTreeUpdatePublisher;
    private final UpgradeSettingsListener upgradeSettingsListener;
    private final RecordRepositoryFactory recordRepositoryFactory;
    private final SaveStrategy saveStrategy;

    @Inject
    ContextFactory(IdeSynchronizerFactory synchronizerFactory,
                   UpgradeManagerFactory upgradeManagerFactory, MergeItemListener mergeItemListener,
                   MergeTreeUpdateListener mergeTreeUpdatePublisher,
                   UpgradeSettingsListener upgradeSettingsListener,
                   RecordRepositoryFactory recordRepositoryFactory,
                   SaveStrategy saveStrategy
    ) {

        this.synchronizerFactory = synchronizerFactory;
        this.upgradeManagerFactory = upgradeManagerFactory;
        this.mergeItemListener = mergeItemListener;
        this.mergeTreeUpdatePublisher = mergeTreeUpdatePublisher;
        this.upgradeSettingsListener = upgradeSettingsListener;
        this.recordRepositoryFactory = recordRepositoryFactory;
        this.saveStrategy = saveStrategy;
    }

    @NotNull
    public MergeTrackerContext createMergeTrackerContext(@Nullable Installations installations) {
        // Resolved first because the synchronizer needs it; when the factory yields nothing, null
        // reaches both the synchronizer factory and the builder.
        final RecordRepository recordRepository = recordRepositoryFactory.apply(installations).getOrNull();
        // A new SyncRunner and InMemSettingsRepository per call mean contexts share no queue or
        // settings state.
        return new MergeTrackerContext.Builder()
                .withSynchronizer(synchronizerFactory.apply(recordRepository))
                .withQueueRunner(new SyncRunner())
                .withRecordRepository(recordRepository)
                .withUpgradeManager(upgradeManagerFactory.apply(installations))
                .withMergeItemListener(mergeItemListener)
                .withMergeTreeUpdatePublisher(mergeTreeUpdatePublisher)
                .withUpgradeSettingsListener(upgradeSettingsListener)
                .withSettingsRepo(new InMemSettingsRepository())
                .withSaveStrategy(saveStrategy)
                .withStatusCacheLog(LoggerFactory.getLogger(getClass())::debug)
                .build();
    }
}
