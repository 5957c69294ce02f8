/*
 * Reads .properties content into an eager list of entries, each holding the comment lines seen
 * before it plus an optional key and value. readAll pulls from one Commons Configuration
 * PropertiesReader until read returns null. Comment lines left over after the last key become a
 * final entry with no key.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import io.vavr.API;
import io.vavr.collection.Iterator;
import io.vavr.collection.Traversable;
import io.vavr.control.Option;

import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.configuration2.PropertiesConfiguration;

/**
 * Immutable object.
 */
class Property {
  private final List<String> comments;
  private final String key;
  private final String value;

  static Traversable<Property> readAll(Reader reader) {
    final PropertiesConfiguration.PropertiesReader propertiesReader = new PropertiesConfiguration.PropertiesReader(reader);
    // toList forces every read at once, so the reader is fully consumed before readAll returns.
    return Iterator
      .continually(() -> read(propertiesReader))
      .takeWhile(Objects::nonNull)
      .toList();
  }

  private Property(List<String> comments, String key, String value) {
    this.comments = ImmutableList.copyOf(comments);
    this.key = key;
    // Only a backslash-space pair at the start of the value is replaced, e.g. "\ x" becomes "
    // x". A null value stays null.
    this.value = value == null ? null : escapeLeadingSpace(value);
  }

  private Property(List<String> comments) {
    this(comments, null, null);
  }

  /**
   * This is empty for a comment-only entry, which is how the parser knows to skip creating a
   * key/value node for it.
   */
  Option<Map.Entry<String, String>> keyValue() {
    return key == null ? Option.none() : Option.of(Maps.immutableEntry(key, value));
  }

  List<String> comments() {
    return comments;
  }

  private static String escapeLeadingSpace(String value) {
    return value.replaceFirst("^\\\\ ", " ");
  }

  private static Property read(PropertiesConfiguration.PropertiesReader reader) {
    // Try.get rethrows any read failure, and a false result means the input is exhausted.
    if (API.Try(reader::nextProperty).get()) {
      return new Property(reader.getCommentLines(), reader.getPropertyName(), reader.getPropertyValue());
    } else if (!reader.getCommentLines().isEmpty()) {
      return new Property(reader.getCommentLines());
    } else {
      return null;
    }
  }

}
