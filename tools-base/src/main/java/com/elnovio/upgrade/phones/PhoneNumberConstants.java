/*
 * Constants for locating phone-number upgrade files, with a check that tells whether a path names
 * an upgrade phone enhancement by matching folder, prefix and suffix in one regular expression.
 */
package com.elnovio.upgrade.phones;

import java.util.regex.Pattern;

public final class PhoneNumberConstants {

  public static final String GW_UPGRADED_PHONE_NUMBER_PREFIX = "GWU";

  public static final String GW_OOTB_PHONE_NUMBER_PREFIX = "GW";

  public static final String ENHANCEMENTS_PATH = "gsrc/gw/api/phone/enhancements/";

  public static final String ENHANCEMENT_PREFIX = "Ex_";

  public static final String ENHANCEMENT_SUFFIX = "Enhancement.gsx";

  public static final String CLASSES_TO_ADJUST_PHONE_NUMBERS_PATH = "gsrc/gw/api/phone/upgrade";

  private PhoneNumberConstants() {
    // Throwing here means the class cannot be instantiated, even through reflection.
    throw new UnsupportedOperationException();
  }

  /**
   * Determine if the given file path is an upgrade phone enhancement
   */
  public static boolean isUpgradePhoneEnhancement(String path) {
    // Pattern.quote keeps the dots literal, and Ex_ must follow the folder directly:
    // "x/gsrc/gw/api/phone/enhancements/Ex_AddressEnhancement.gsx" matches, while
    // ".../enhancements/AddressEnhancement.gsx" does not.
    return path.matches(".*" + Pattern.quote(ENHANCEMENTS_PATH + ENHANCEMENT_PREFIX) + ".*" + Pattern.quote(ENHANCEMENT_SUFFIX) + "$");
  }
}
