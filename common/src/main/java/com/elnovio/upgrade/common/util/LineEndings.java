package com.elnovio.upgrade.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Line endings of texts: "\r\n", "\r" or "\n".
 */
public final class LineEndings {

  public static final String SYSTEM_LINE_ENDING = System.lineSeparator();

  private static final Pattern LINE_ENDING = Pattern.compile("\r\n|\r|\n");

  /**
   * Every line ending becomes "\n".
   */
  public static String normalize(String text) {
    return LINE_ENDING.matcher(text).replaceAll("\n");
  }

  /**
   * The upgraded text with the line ending that the original text uses first; an original with no
   * line ending leaves the upgraded text as it is.
   */
  public static String propagateOriginal(String original, String upgraded) {
    Matcher matcher = LINE_ENDING.matcher(original);
    if (!matcher.find()) {
      return upgraded;
    }
    return LINE_ENDING.matcher(upgraded).replaceAll(Matcher.quoteReplacement(matcher.group()));
  }

  private LineEndings() {
  }
}
