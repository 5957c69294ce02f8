/*
 * Holds one registry entry: a directory flag, a locked flag and a sorted, read-only set of module
 * names. The string constructor parses a property value in one of two forms. The first is
 * URL-encoded parameters such as directory=true&locked=true&modules=a,b. The second is a bare
 * comma-separated module list, which leaves both flags false. Equality and hashing use all three
 * fields.
 */
package com.elnovio.upgrade.registry;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ConfigRegistryEntry {

    private final boolean _directory;
    private final boolean _locked;
    private final Set<String> _modules;

    ConfigRegistryEntry(boolean directory, boolean locked, String... modules) {
        _directory = directory;
        _locked = locked;
        // TreeSet sorts the modules and drops duplicates, so ("b", "a", "a") yields [a, b].
        _modules = Collections.unmodifiableSet(new TreeSet<>(Arrays.asList(modules)));
    }

    /**
     * Parses URL-encoded {@code name=value} pairs separated by {@code &}. A pair without {@code =} gets an empty value.
     */
    private static Map<String, String> parseParameters(final String value) throws IOException {
        final Map<String, String> parameters = new HashMap<>();
        // Limit -1 keeps trailing empty pieces, so "a=1&" also produces a pair with an empty name
        // and an empty value.
        final String[] keyValuePairs = value.split("&", -1);

        for (String keyValuePair : keyValuePairs) {
            // Limit 2 splits at the first '=' only, so "modules=a=b" gives the value "a=b".
            final String[] nameAndValue = keyValuePair.split("=", 2);

            final String name = URLDecoder.decode(nameAndValue[0], "UTF-8");
            final String value2 = nameAndValue.length < 2 ? "" : URLDecoder.decode(nameAndValue[1], "UTF-8");

            parameters.put(name, value2);
        }
        return Collections.unmodifiableMap(parameters);
    }

    ConfigRegistryEntry(final String value) throws IOException {
        String modules = null;
        // Any '=' selects the parameter form. A null value takes the else branch and ends with no
        // modules.
        if (value != null && value.contains("=")) {
            final Map<String, String> parameters = parseParameters(value);
            // A missing parameter or any text other than "true" (case ignored) parses as false.
            _directory = Boolean.parseBoolean(parameters.get("directory"));
            _locked = Boolean.parseBoolean(parameters.get("locked"));
            modules = parameters.get("modules");
        } else {
            _directory = false;
            _locked = false;
            modules = value;
        }
        // Limit -1 keeps empty names, so "a,,b" yields "", "a" and "b". An empty string gives the
        // empty set rather than {""}.
        if (modules != null && !modules.isEmpty()) {
            _modules = Collections.unmodifiableSet(new TreeSet<>(Arrays.asList((modules).split(",", -1))));
        } else {
            _modules = Collections.emptySet();
        }
    }

    public boolean isDirectory() {
        return _directory;
    }

    public boolean isLocked() {
        return _locked;
    }

    public Set<String> getModules() {
        return _modules;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        final ConfigRegistryEntry that = (ConfigRegistryEntry) object;

        if (_directory != that.isDirectory()) return false;
        if (_locked != that.isLocked()) return false;
        return _modules.equals(that.getModules());
    }

    @Override
    public int hashCode() {
        int result = _directory ? 1 : 0;
        result = 31 * result + (_locked ? 1 : 0);
        result = 31 * result + _modules.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ConfigRegistryEntry{" +
            "_directory=" + _directory +
            ", _locked=" + _locked +
            ", _modules=" + _modules +
            '}';
    }

}
