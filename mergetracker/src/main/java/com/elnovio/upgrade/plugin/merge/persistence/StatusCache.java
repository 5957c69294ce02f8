/*
 * Creates the cached status computation used by the status resolver. The backing cache is chosen
 * once, when create is called. If the upgrade manager reports installations, a file-backed cache
 * under the target root is used. Otherwise a bounded in-memory cache is used.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.elnovio.upgrade.plugin.merge.CachedComputeStatus;
import com.elnovio.upgrade.plugin.merge.ComputeStatus;
import com.elnovio.upgrade.plugin.merge.Status;
import com.elnovio.upgrade.plugin.upgrade.Installations;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.util.FileBackedCaches;

import io.vavr.control.Option;

import java.nio.file.Path;
import java.util.function.Consumer;

final class StatusCache {
	private final UpgradeManager upgradeManager;
	private final FileBackedCaches fileBackedCaches;

	StatusCache(UpgradeManager upgradeManager, Consumer<String> log) {
		this.upgradeManager = upgradeManager;
		this.fileBackedCaches = new FileBackedCaches(log);
	}

	CachedComputeStatus create() {
		return new CachedComputeStatus(ComputeStatus::computeStatus, statusCache());
	}

	private Cache<String, Status> statusCache() {
		// Falls back to memory only when no installations are known at call time. The in-memory
		// factory is also passed to the file-backed cache for it to use.
		return statusCachePath().map(this::fileBackedCache).getOrElse(this::inMemoryCache);
	}

	private Option<Path> statusCachePath() {
		return upgradeManager.installations()
				.map(Installations::target)
				.map(Installation::getRoot)
				.map(root -> root.resolve("upgrade/etc/.mtcache"));
	}

	private Cache<String, Status> fileBackedCache(Path path) {
		return fileBackedCaches.create(path, this::inMemoryCache, String.class, Status.class);
	}

	private Cache<String, Status> inMemoryCache() {
		// Holds at most 200,000 entries.
		return CacheBuilder.newBuilder().maximumSize(200_000).build();
	}
}
