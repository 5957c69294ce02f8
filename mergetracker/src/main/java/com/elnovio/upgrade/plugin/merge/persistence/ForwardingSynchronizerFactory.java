/*
 * Creates a new ForwardingSynchronizer on every call, passing the repository straight through.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;

public final class ForwardingSynchronizerFactory implements IdeSynchronizerFactory {
    @Override
    public IdeSynchronizer apply(RecordRepository repository) {
        return new ForwardingSynchronizer(repository);
    }
}
