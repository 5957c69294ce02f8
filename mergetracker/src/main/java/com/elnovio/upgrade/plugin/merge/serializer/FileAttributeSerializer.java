/*
 * A record repository that can also load the single record held in a given file.
 */
package com.elnovio.upgrade.plugin.merge.serializer;

import io.vavr.control.Option;

public interface FileAttributeSerializer extends RecordRepository {
	Option<Record> loadMatchingAttributes(AbstractPath file);
}
