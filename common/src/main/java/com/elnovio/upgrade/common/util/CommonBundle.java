package com.elnovio.upgrade.common.util;

import java.text.MessageFormat;

public class CommonBundle {
  /**
   * Format the message using {@link MessageFormat} only when parameters are given and the message
   * contains a '{'; otherwise the message is returned unchanged.
   */
  public static String format(String value, Object... params) {
    // When MessageFormat is skipped, braces and quotes stay as written. A null params array throws
    // NullPointerException.
    return params.length > 0 && value.indexOf('{') >= 0 ? MessageFormat.format(value, params) : value;
  }
}
