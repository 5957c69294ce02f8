/*
 * Functional factory that creates a record repository for given installations. An empty Option
 * means none could be made.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;
import com.elnovio.upgrade.plugin.upgrade.Installations;

import io.vavr.control.Option;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface RecordRepositoryFactory {

	@NotNull
	Option<RecordRepository> apply(@Nullable Installations upgradeInfo);

}
