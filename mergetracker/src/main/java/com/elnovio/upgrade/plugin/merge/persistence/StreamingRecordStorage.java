package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.serializer.Record;

import java.util.Collection;

/**
 * A virtual file system designed to store streams of records
 */
public interface StreamingRecordStorage extends VfsStorage<Collection<Record>> {

}
