/*
 * Looks up formatted messages from a resource bundle and lets a "<bundle>-overrides.properties"
 * file in the user.dir directory replace individual values. The override file is read once, in the
 * constructor, and every later lookup uses that fixed map.
 */
package com.elnovio.upgrade.util;

import com.elnovio.upgrade.common.util.CommonBundle;

import io.vavr.API;
import io.vavr.Function1;
import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class OverridableBundle {
  private static final String USER_DIR = "user.dir";
  private static final String OVERRIDES_PROPERTIES_SUFFIX = "-overrides.properties";

  private final String bundle;
  private final Logger logger;
  private final Function1<String, Option<String>> getOverridenValue;

  OverridableBundle(final String bundle, final Properties systemProperties, final ILoggerFactory loggerFactory) {
    this.bundle = bundle;

    // If the overrides file is missing or fails to load, the map is empty, so every key falls back
    // to the bundle.
    final Map<Object, Object> overrides =
      overridesFileFromSystemProps(systemProperties)
        .map(this::loadAsMap)
        .getOrElse(API.Map());

    // Memoizing caches each key's result, so the "overridden value" log line is written only on a
    // key's first lookup.
    getOverridenValue = createOverriddenValueFunction(overrides).memoized();
    logger = loggerFactory.getLogger(getClass().getName());
  }

  public String message(final String key, final Object... param) {
    // The argument to getOrElse is evaluated first, so the bundle is consulted even for overridden
    // keys. A key absent from the bundle therefore makes ResourceBundle throw.
    String formatString = getOverridenValue.apply(key)
      .getOrElse(ResourceBundle.getBundle(bundle).getString(key));

    return CommonBundle.format(formatString, param);
  }

  private Option<File> overridesFileFromSystemProps(final Properties systemProperites) {
    final String userDir = systemProperites.getProperty(USER_DIR, null);
    // Always returns Some, even when user.dir is unset. In that case File treats the name as a
    // path relative to the working directory.
    return Option.of(new File(userDir, bundle + OVERRIDES_PROPERTIES_SUFFIX));
  }

  private Map<Object, Object> loadAsMap(final File file) {
    try (final FileInputStream inStream = new FileInputStream(file)) {
      final Properties properties = new Properties();
      properties.load(inStream);
      return HashMap.ofAll(properties);
    } catch (Exception e) {
      // A missing or unreadable file yields an empty map rather than an error.
      return API.Map();
    }
  }

  private Function1<String, Option<String>> createOverriddenValueFunction(Map<Object, Object> overrides) {
    return (Function1<String, Option<String>> & Serializable) key ->
      overrides.get(key).map(Object::toString).peek(value ->
        logger.info("Using overridden value, bundle={}, key={}, value={}", bundle, key, value)
      );
  }
}
