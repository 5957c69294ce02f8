/*
 * Creates an IdeSynchronizer bound to the given record repository.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;

public interface IdeSynchronizerFactory {
    IdeSynchronizer apply(RecordRepository recordRepository);
}
