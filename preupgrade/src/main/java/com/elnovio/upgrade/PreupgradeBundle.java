/*
 * Reads a localized string from the l10n.PreupgradeBundle resource bundle by key and passes it
 * with the given parameters to CommonBundle.format.
 */
package com.elnovio.upgrade;

import com.elnovio.upgrade.common.util.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class PreupgradeBundle {

  @NonNls
  public static final String BUNDLE = "l10n.PreupgradeBundle";

  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    // The bundle is looked up on every call, and a key it lacks makes getString throw
    // MissingResourceException.
    ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
    return CommonBundle.format(bundle.getString(key), params);
  }

}
