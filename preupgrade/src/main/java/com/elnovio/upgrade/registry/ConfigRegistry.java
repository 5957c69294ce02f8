/*
 * Loads a path-to-entry registry from a files.lst properties listing inside a base zip and answers
 * whether a path is locked, directly or through a locked ancestor directory. load parses the
 * listing, forces some entries unlocked, then builds an unmodifiable sorted map keyed by
 * slash-normalised paths. A missing zip or listing yields one shared empty registry.
 */
package com.elnovio.upgrade.registry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ConfigRegistry {

  private static final ConfigRegistry EMPTY_REGISTRY = new ConfigRegistry();

  public static ConfigRegistry empty() {
    return EMPTY_REGISTRY;
  }

  /**
   * Only FileNotFoundException from opening the zip maps to the empty registry; other I/O errors
   * propagate. The zip is closed in finally whether or not parsing succeeds.
   */
  public static ConfigRegistry load(File baseZip) throws IOException {
    ZipFile zipFile;
    try {
      zipFile = new ZipFile(baseZip);
    } catch (FileNotFoundException ex) {
      return EMPTY_REGISTRY;
    }

    try {
      ZipEntry entry = zipFile.getEntry("files.lst");
      if (entry == null) {
        entry = zipFile.getEntry("./files.lst");
      }
      if (entry != null) {
        Properties properties = new Properties();
        properties.load(new InputStreamReader(zipFile.getInputStream(entry), "UTF-8"));
        patchIncorrectLockedStatuses(properties);
        return new ConfigRegistry(properties);
      } else {
        return EMPTY_REGISTRY;
      }
    } finally {
      zipFile.close();
    }
  }

  /**
   * For keys matching one of the patterns, every "locked=true" in the value becomes
   * "locked=false", keeping a leading '&': "a&locked=true" becomes "a&locked=false". The first
   * matching pattern ends the search for that key.
   */
  private static void patchIncorrectLockedStatuses(Properties properties) {
    Pattern[] keyPatternsWithBadLockedStatuses = new Pattern[]{
        Pattern.compile("config/datatypes/.+"),
        Pattern.compile("config/locale/display_en_US\\.properties"),
        Pattern.compile("config/metadata/tags\\.lst"),
    };
    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      String keyString = (String) entry.getKey();
      for (Pattern keyPattern : keyPatternsWithBadLockedStatuses) {
        if (keyPattern.matcher(keyString).matches()) {
          String value = (String) entry.getValue();
          if (value != null) {
            entry.setValue(value.replaceAll("(&?)locked=true", "$1locked=false"));
          }
          break;
        }
      }
    }
  }

  private final SortedMap<String, ConfigRegistryEntry> _entries;

  private ConfigRegistry() {
    _entries = Collections.unmodifiableSortedMap(new TreeMap<String, ConfigRegistryEntry>());
  }

  private ConfigRegistry(Properties properties) throws IOException {
    SortedMap<String, ConfigRegistryEntry> entries = new TreeMap<String, ConfigRegistryEntry>();
    for (String path : properties.stringPropertyNames()) {
      String value = properties.getProperty(path);
      entries.put(cleanSlashes(path), new ConfigRegistryEntry(value));
    }
    _entries = Collections.unmodifiableSortedMap(entries);
  }

  /**
   * Drops empty segments, so leading, trailing and doubled slashes vanish: "/config//a/" becomes
   * "config/a".
   */
  private static String cleanSlashes(String path) {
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

  /**
   * An exact key gives that entry's own status; otherwise ancestors are tried nearest first, so
   * "config/a/b" checks "config/a" then "config", and only a locked directory entry counts. Paths
   * are looked up as given, so they must already be in cleaned key form.
   */
  public boolean isLocked(String path) {
    if (_entries.containsKey(path)) {
      return _entries.get(path).isLocked();
    } else {
      int lastSlash;
      while ((lastSlash = path.lastIndexOf('/')) != -1) {
        path = path.substring(0, lastSlash);
        ConfigRegistryEntry entry = _entries.get(path);
        if ((entry != null) && entry.isDirectory() && entry.isLocked()) {
          return true;
        }
      }
      return false;
    }
  }

  public boolean isEmpty() {
    return _entries.isEmpty();
  }

  SortedMap<String, ConfigRegistryEntry> asMap() {
    return _entries;
  }
}
