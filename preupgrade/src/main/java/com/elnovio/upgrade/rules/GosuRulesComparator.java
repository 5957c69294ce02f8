/*
 * Decides whether two rule file contents are equal by stripping out formatting before comparing.
 * Line breaks, tabs, spaces and the word "return" are all ignored.
 */
package com.elnovio.upgrade.rules;

import com.elnovio.upgrade.common.text.TextAndBinaryDocumentUtil;

public final class GosuRulesComparator {

  private final static String EMPTY = "";
  private GosuRulesComparator() { }

  /**
   * Both contents are decoded with the platform default charset. Two nulls count as equal; a
   * single null never does.
   */
  public static boolean rulesContentEquals(byte[] content1, byte[] content2) {
    if (content1 != null && content2 != null) {
      final String file1 = clearRuleFileContent(new String(content1));
      final String file2 = clearRuleFileContent(new String(content2));
      return TextAndBinaryDocumentUtil.contentEqualsNormalizeCRs(file1.getBytes(), file2.getBytes());
    } else {
      return content1 == null && content2 == null;
    }
  }

  private static String clearRuleFileContent(final String inString) {
    String newString = inString.replaceAll("\\R", EMPTY);
    newString = newString.replaceAll("\\t", EMPTY);
    // This removes the substring wherever it appears, including inside identifiers, so
    // "returnValue" and "Value" compare as equal.
    newString = newString.replaceAll("return", EMPTY);
    newString = newString.replaceAll(" ", EMPTY);

    return newString;
  }
}
