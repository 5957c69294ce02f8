/*
 * Contract for loading data of type T from a path and for saving it, which returns the stamp of
 * that write.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.serializer.AbstractPath;

import org.jetbrains.annotations.NotNull;

public interface VfsStorage<T> {
	T load(AbstractPath file);

	@NotNull
	ModificationStamp save(AbstractPath file, T data);
}
