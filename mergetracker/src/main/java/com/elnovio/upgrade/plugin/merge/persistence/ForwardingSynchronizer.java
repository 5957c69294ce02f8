/*
 * IdeSynchronizer that works without an IDE: records are forwarded to the repository and problems
 * go to the class logger. Subscriptions are accepted and dropped, so listeners never receive file
 * or settings events from it.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.plugin.merge.serializer.Record;
import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;
import com.elnovio.upgrade.plugin.settings.UpgradeSettingsListener;

import java.util.Collection;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForwardingSynchronizer implements IdeSynchronizer {

    private final RecordRepository recordRepository;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Inject
    public ForwardingSynchronizer(RecordRepository recordRepository) {
        this.recordRepository = recordRepository;
    }

    @Override
    public void subscribeToFileEvents(@NotNull StatusesChangedListener listener) {
        //noop
    }

    @Override
    public void subscribeToSettingsChangedEvents(@NotNull UpgradeSettingsListener listener) {
        //noop
    }

    @Override
    public void save(@NotNull Collection<Record> part) {
        recordRepository.save(part);
    }

    /**
     * Logs and then always throws a DisplayableException with a fixed message key, so this call
     * never returns normally; logWarn, by contrast, only logs.
     */
    @Override
    public void logError(String message, Exception e) {
        logger.error(message, e);
        throw new DisplayableException("cmdline.merge.report.failed");
    }

    @Override
    public void logWarn(String message, Throwable e) {
        logger.warn(message, e);
    }
}
