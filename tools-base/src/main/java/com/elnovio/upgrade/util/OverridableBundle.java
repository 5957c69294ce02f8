/*
 * Resolves message format strings by key and formats them with CommonBundle. Values from the
 * bundle's -overrides.properties file in the user.dir directory win over the ResourceBundle.
 * Overrides are loaded once at construction. Lookups are memoized per key, so the log line for an
 * overridden key is written only on its first lookup.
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
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * OverridableBundle provides same functionality as ResourceBundle but it provides also a way to override bundle
 * variables from an external file `bundleName-overrides.properties` which needs to be located to working directory.
 */
public class OverridableBundle {

    private static final String USER_DIR = "user.dir";
    private static final String OVERRIDES_PROPERTIES_SUFFIX = "-overrides.properties";

    private final String bundle;
    private final Logger logger;
    private final Function1<String, Option<String>> getOverridenValue;

    OverridableBundle(String bundle, Properties systemProperties, ILoggerFactory factory) {
        this.bundle = bundle;
        Map<Object, Object> overrides = overridesFileFromSystemProps(systemProperties)
            .map(this::loadAsMap)
            .getOrElse(API.Map());
        // The lambda reads the logger only when called, and the logger is assigned after this
        // line, so lookups must start after construction ends.
        this.getOverridenValue = createOverriddenValueFunction(overrides).memoized();
        logger = factory.getLogger(getClass().getName());
    }

    public String message(String key, Object... param) {
        String formatString = getOverridenValue.apply(key)
            .getOrElse(ResourceBundle.getBundle(bundle).getString(key));
        return CommonBundle.format(formatString, param);
    }

    private Option<File> overridesFileFromSystemProps(Properties systemProperites) {
        String userDir = systemProperites.getProperty(USER_DIR, null);
        return Option.of(new File(userDir, bundle + OVERRIDES_PROPERTIES_SUFFIX));
    }

    /**
     * Any failure, such as a missing or unreadable file, yields an empty map, which makes the
     * overrides file optional.
     */
    private Map<Object, Object> loadAsMap(File file) {
        try (FileInputStream inStream = new FileInputStream(file)) {
            Properties properties = new Properties();
            properties.load(inStream);
            return HashMap.ofAll(properties);
        } catch (Exception e) {
            return API.Map();
        }
    }

    private Function1<String, Option<String>> createOverriddenValueFunction(Map<Object, Object> overrides) {
        return key -> overrides.get(key)
            .map(Object::toString)
            .peek(value -> logger.info("Using overridden value, bundle={}, key={}, value={}", bundle, key, value));
    }

}
