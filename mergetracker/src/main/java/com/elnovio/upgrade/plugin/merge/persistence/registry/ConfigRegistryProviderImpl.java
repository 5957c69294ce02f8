/*
 * Supplies the config registry of the target installation by reading that installation's
 * modules/base.zip and caching the result per zip path; releases before EMERALD get the empty
 * registry.
 */
package com.elnovio.upgrade.plugin.merge.persistence.registry;

import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.plugin.upgrade.Installations;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.registry.ConfigRegistry;

import io.vavr.API;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class ConfigRegistryProviderImpl implements ConfigRegistryProvider {

	/**
	 * Keyed by the resolved base.zip path, and entries are never removed, so each installation
	 * root is read at most once unless the read fails.
	 */
	private final Map<Path, ConfigRegistry> configRegistryMap = new ConcurrentHashMap<>();
	private final ConfigRegistryReader reader;
	private final UpgradeManager upgradeManager;

	public ConfigRegistryProviderImpl(@NotNull ConfigRegistryReader reader, @NotNull UpgradeManager upgradeManager) {
		this.reader = reader;
		this.upgradeManager = upgradeManager;
	}

	@Override
	@NotNull
	public ConfigRegistry getConfigRegistry() {
		Installation installation = installations().target();
		Release release = installation.getProductInfo().getRelease();
		if (release.isBefore(Release.EMERALD)) {
			return ConfigRegistry.EMPTY_REGISTRY;
		} else {
			// API.unchecked lets the IOException from reader.load escape as unchecked; when that
			// happens, computeIfAbsent stores nothing, so the next call tries again.
			return configRegistryMap.computeIfAbsent(installation.getRoot().resolve("modules/base.zip"), API.unchecked(reader::load));
		}
	}

	public Installations installations() {
		return upgradeManager.installations().get();
	}

}
