/*
 * Reads localized strings from the l10n.MergeTrackerBundle resource bundle and formats them with
 * the given parameters.
 */
package com.elnovio.upgrade.plugin;

import com.elnovio.upgrade.common.util.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Localization messages
 */
public final class MergeTrackerBundle {
  @NonNls
  public static final String BUNDLE = "l10n.MergeTrackerBundle";

  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    // ResourceBundle.getString throws MissingResourceException for an unknown key.
    return CommonBundle.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
  }

  private MergeTrackerBundle() {
  }
}
