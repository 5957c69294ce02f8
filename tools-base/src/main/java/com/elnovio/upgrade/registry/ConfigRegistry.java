/*
 * Defines a lookup of config entries keyed and sorted by slash path that reports whether a path is
 * locked. EMPTY_REGISTRY has no entries and reports every path unlocked.
 */
package com.elnovio.upgrade.registry;

import com.google.common.collect.ImmutableSortedMap;

import java.util.SortedMap;

public interface ConfigRegistry {

    ConfigRegistry EMPTY_REGISTRY = new ConfigRegistry() {
        @Override
        public boolean isLocked(String path) {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public SortedMap<String, ConfigRegistryEntry> asMap() {
            return ImmutableSortedMap.of();
        }
    };

    boolean isLocked(String path);

    boolean isEmpty();

    SortedMap<String, ConfigRegistryEntry> asMap();
}
