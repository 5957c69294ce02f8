/*
 * Single-method source of the current ConfigRegistry, usable as a lambda.
 */
package com.elnovio.upgrade.plugin.merge.persistence.registry;

import com.elnovio.upgrade.registry.ConfigRegistry;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ConfigRegistryProvider {
	@NotNull
	ConfigRegistry getConfigRegistry();
}
