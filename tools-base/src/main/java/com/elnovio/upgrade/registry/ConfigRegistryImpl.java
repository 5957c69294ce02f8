/*
 * Builds an immutable, path-sorted registry from properties, parsing each value into a
 * ConfigRegistryEntry. Keys are stored in cleaned form. isLocked checks the exact path first, then
 * walks up through parent paths looking for a locked directory entry.
 */
package com.elnovio.upgrade.registry;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ConfigRegistryImpl implements ConfigRegistry {

    private final SortedMap<String, ConfigRegistryEntry> entries;

    public ConfigRegistryImpl(Properties properties) throws IOException {
        SortedMap<String, ConfigRegistryEntry> entries = new TreeMap<>();
        for (String path : properties.stringPropertyNames()) {
            String value = properties.getProperty(path);
            // Cleaned keys can collide: "/a//b" and "a/b" both become "a/b", and whichever is put
            // last replaces the other.
            entries.put(cleanSlashes(path), new ConfigRegistryEntry(value));
        }
        this.entries = Collections.unmodifiableSortedMap(entries);
    }

    @Override
    public boolean isLocked(String path) {
        // An exact entry decides on its own, even when its flag is false and a parent directory is
        // locked.
        if (entries.containsKey(path)) {
            return entries.get(path).isLocked();
        }
        int lastSlash;
        // For "a/b/c" this checks "a/b" and then "a". The argument is not cleaned here, so it only
        // matches keys when given in cleaned form.
        while ((lastSlash = path.lastIndexOf('/')) != -1) {
            path = path.substring(0, lastSlash);
            ConfigRegistryEntry entry = entries.get(path);
            if (entry != null && entry.isDirectory() && entry.isLocked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public SortedMap<String, ConfigRegistryEntry> asMap() {
        return entries;
    }

    private String cleanSlashes(String path) {
        StringBuilder result = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(part);
            }
        }
        return result.toString();
    }
}
