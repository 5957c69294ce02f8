/*
 * Storage contract for Records: it recognises its own files by absolute or relative path, reports
 * whether its storage is present, and loads and saves records in bulk.
 */
package com.elnovio.upgrade.plugin.merge.serializer;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface RecordRepository {

	boolean absolutePathIsDb(@NotNull String path);

	boolean relativePathIsDb(String path);

	boolean isDbFilePresent();

	Collection<Record> loadAttributes();

	void save(@NotNull Collection<Record> attributes);

}
