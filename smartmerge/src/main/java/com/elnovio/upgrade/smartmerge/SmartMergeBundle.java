/*
 * Looks up localized messages, preferring an override bundle when one is set and contains the key,
 * otherwise the default bundle.
 */
package com.elnovio.upgrade.smartmerge;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class SmartMergeBundle {

  @NonNls
  public static final String BUNDLE = "l10n.SmartMergeBundle";

  @NonNls
  public static final String STANDALONE_BUNDLE = "l10n.SmartMergeStandaloneBundle";

  private static Optional<ResourceBundle> _overriddenBundle = Optional.empty();

  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                               @NotNull Object... params) {

    String value = getString(key);
    // Skipping MessageFormat when there are no params or no '{' keeps apostrophes in plain
    // messages literal, since MessageFormat treats a single quote as an escape.
    if (params.length > 0 && value.indexOf('{')>=0) {
      return MessageFormat.format(value, params);
    }
    return value;
  }

  private static String getString(String key) {
    // orElse evaluates its argument eagerly, so the default bundle is queried even when the
    // override has the key; every key must therefore exist in the default bundle, or
    // MissingResourceException is thrown.
    return _overriddenBundle.filter(bundle -> bundle.containsKey(key))
            .map(bundle -> bundle.getString(key))
            .orElse(bundle().getString(key));
  }

  public static void overrideLocalizationBundle(ResourceBundle bundle) {
    _overriddenBundle = Optional.of(bundle);
  }

  public static ResourceBundle bundle() {
    return ResourceBundle.getBundle(BUNDLE);
  }
}
