/*
 * Contract between the merge tracker and its host: event subscriptions, record saving and error
 * reporting.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.serializer.Record;
import com.elnovio.upgrade.plugin.settings.UpgradeSettingsListener;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface IdeSynchronizer {
    void subscribeToFileEvents(@NotNull StatusesChangedListener mergeItemDb);

    void subscribeToSettingsChangedEvents(@NotNull UpgradeSettingsListener mergeItemDatabase);

    void save(@NotNull Collection<Record> part);

    /**
     * ForwardingSynchronizer throws here after logging, so callers cannot count on this returning.
     */
    void logError(String s, Exception e);

    /**
     * Method for log warning
     */
    void logWarn(String message, Throwable e);
}
