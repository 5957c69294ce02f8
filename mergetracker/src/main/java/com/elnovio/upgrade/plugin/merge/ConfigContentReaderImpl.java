/*
 * Reads the effective bytes of a configuration file for each of the four versions from the module
 * directories on disk. With TOP stacking only the top module's file counts, and a missing file or
 * empty stack yields null. With PROPERTIES stacking the properties files of every module in the
 * stack are merged, higher modules overriding lower ones, and rewritten with sorted keys.
 */
package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.common.util.LineEndings;
import com.elnovio.upgrade.products.versions.Module;

import io.vavr.API;
import io.vavr.collection.Map;
import io.vavr.collection.Seq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class ConfigContentReaderImpl implements ConfigContentReader {

    public byte[] readEffectiveContent(ConfigFileLocation location) throws IOException {
        switch (location.getStacking()) {
            case TOP:        return readTopModule(location);
            case PROPERTIES: return combinePropertiesFiles(location);
        }
        // Reached for any stacking value the switch does not return for.
        throw new IllegalStateException("Not supported stacking type: " + location.getStacking());
    }

    @Override
    public VersionedContent read(Locations locations) {
        Map<Version, byte[]> content = Version.versions()
                .toMap(v -> v, locations::locationOf)
                .mapValues(API.unchecked(this::readEffectiveContent));

        return new VersionedContent(content, locations.getMergeType());
    }

    private byte[] readTopModule(ConfigFileLocation location) throws IOException {
        Seq<Module> modules = location.getModulesStack();
        return modules.isEmpty() ? null : readContent(modules.head(), location.getPath());
    }

    private byte[] combinePropertiesFiles(ConfigFileLocation location) throws IOException {
        Seq<Module> modules = location.getModulesStack();
        // With one module there is nothing to merge, so the raw file bytes are returned unchanged
        // rather than re-serialized.
        if (modules.size() <= 1) {
            return readTopModule(location);
        }
        Properties props = new OrderedProperties();
        // Loads the bottom module first, so later loads from higher modules overwrite its keys.
        for (Module module : modules.reverse()) {
            byte[] bytes = readContent(module, location.getPath());
            if (bytes != null) {
                props.load(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8));
            }
        }
        StringWriter result = new StringWriter();
        props.store(result, null);
        String text = result.toString();
        // drop the timestamp comment line written by Properties.store
        if (text.startsWith("#")) {
            // The platform line ending is searched because store ends each line with the system
            // line separator.
            int index = text.indexOf(LineEndings.SYSTEM_LINE_ENDING);
            if (index != -1) {
                text = text.substring(index + LineEndings.SYSTEM_LINE_ENDING.length());
            }
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] readContent(Module module, String relative) throws IOException {
        Path resolvedPath = module.resolve(relative);
        return Files.exists(resolvedPath) ? Files.readAllBytes(resolvedPath) : null;
    }

    private static class OrderedProperties extends Properties {
        @Override
        @NotNull
        public Set<java.util.Map.Entry<Object, Object>> entrySet() {
            // Sorting entries by key makes store, which writes what entrySet returns, produce a
            // stable key order; keys must be Strings.
            TreeSet<java.util.Map.Entry<Object, Object>> sortedSet = new TreeSet<>(Comparator.comparing(e -> (String) e.getKey()));
            sortedSet.addAll(super.entrySet());
            return sortedSet;
        }
    }
}
