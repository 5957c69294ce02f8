package com.elnovio.upgrade.util;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;
import org.slf4j.LoggerFactory;

public class RegularExpressionBundle {

    @NonNls
    private static final String BUNDLE = "regexp";

    /**
     * Overrides are loaded once, at class initialization, from regexp-overrides.properties in the
     * user.dir current at that moment.
     */
    private static final OverridableBundle RESOLVER = new OverridableBundle(
        BUNDLE, System.getProperties(), LoggerFactory.getILoggerFactory());

    /**
     * Get regular expression pattern by key. Pattern can be overriden in a regexp-overrides.properties file in the working directory.
     * @param key {@code .properties} key string
     * @param params optional parameters for the pattern
     * @return regular expression pattern string
     */
    public static String regexByKey(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        // The key must also exist in the regexp bundle, even when an override supplies the
        // pattern.
        return RESOLVER.message(key, params);
    }

}
