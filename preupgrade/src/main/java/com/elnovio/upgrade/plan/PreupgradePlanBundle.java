/*
 * Reads localized text, including step descriptions, from the l10n.PreupgradePlanBundle resource
 * bundle.
 */
package com.elnovio.upgrade.plan;

import com.elnovio.upgrade.common.protocol.PreupgradeStep;
import com.elnovio.upgrade.common.util.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class PreupgradePlanBundle {

  @NonNls
  public static final String BUNDLE = "l10n.PreupgradePlanBundle";

  public static String description(PreupgradeStep step) {
    return description(step.name());
  }

  public static String description(String stepClass) {
    // A step's key is its name plus ".description", so a step named Foo reads Foo.description.
    String messageKey = stepClass + ".description";
    return message(messageKey);
  }

  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    // The bundle is looked up on every call, and a key it lacks makes getString throw
    // MissingResourceException.
    ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
    return CommonBundle.format(bundle.getString(key), params);
  }

}
