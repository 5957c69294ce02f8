/*
 * Builds a record repository for an upgrade from its installations. The repository is rooted at
 * the target installation's root directory and backed by the injected streaming storage.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.serializer.MultiFileAttributeSerializer;
import com.elnovio.upgrade.plugin.merge.serializer.RealPath;
import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;
import com.elnovio.upgrade.plugin.upgrade.Installations;

import io.vavr.control.Option;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathRepositoryFactory implements RecordRepositoryFactory {

	private final StreamingRecordStorage storage;

	@Inject
	PathRepositoryFactory(StreamingRecordStorage storage) {
		this.storage = storage;
	}

	@Override
	@NotNull
	public Option<RecordRepository> apply(@Nullable Installations installations) {
		// A null installations argument yields an empty Option. Otherwise the target root is
		// wrapped as a RealPath and given to a MultiFileAttributeSerializer together with the
		// shared storage.
		return Option.of(installations)
				.map(it -> it.target().getRoot())
				.map(RealPath::new)
				.map(p -> (RecordRepository) new MultiFileAttributeSerializer(p, storage));
	}
}
