/*
 * Scans Gosu-style source text by character index. It strips generic arguments from type names,
 * skips whitespace and, when asked, line and block comments, finds the member name after '.' or
 * '*.', and decides whether a semicolon can be dropped.
 */
package com.elnovio.upgrade.common.util;

public final class GosuParseUtil {
  /**
   * "List<String>" gives "List", and a name with no '<' is returned unchanged.
   */
  public static String parseGenericTypeName(String typeName) {
    int lt = typeName.indexOf('<');
    return lt == -1 ? typeName : typeName.substring(0, lt);
  }

  /**
   * The dot search runs backwards from the '<', so dots inside the generic arguments are ignored.
   * For example, "a.b.Map<K, V.W>" gives "Map<K, V.W>", and with no dot, -1 + 1 returns the whole
   * name.
   */
  public static String parseRelativeTypeName(String typeName) {
    int lt = typeName.indexOf('<');
    if (lt == -1) lt = typeName.length();
    int dot = typeName.lastIndexOf('.', lt);
    return typeName.substring(dot + 1);
  }

  public static int skipWhitespaces(String text, int pos, int end) {
    return skipWhitespaces(text, pos, end, false);
  }

  /**
   * Negative pos, or an end outside the text or before pos, throws. Comment skipping can run past
   * end to the text's length, so the result is clamped back to end.
   */
  public static int skipWhitespaces(String text, int pos, int end, boolean comments) {
    if (pos < 0)
      throw new StringIndexOutOfBoundsException(pos);
    if (end < 0 || end > text.length() || end < pos)
      throw new StringIndexOutOfBoundsException(end);
    while (pos < end) {
      if (Character.isWhitespace(text.charAt(pos))) {
        pos++;
      } else if (comments && match(text, pos, "//")) {
        pos = skipLineComment(text, pos);
      } else if (comments && match(text, pos, "/*")) {
        pos = skipBlockComment(text, pos);
      } else
        break;
    }
    return pos < end ? pos : end;
  }

  public static int skipToMemberName(String text, int pos) {
    // Returns -1 unless '.' or '*.' follows; for example, "  . foo" from 0 gives 4.
    pos = skipWhitespaces(text, pos, text.length(), true);
    if (match(text, pos, ".")) {
      pos += 1;
      return skipWhitespaces(text, pos, text.length(), true);
    }
    if (match(text, pos, "*.")) {
      pos += 2;
      return skipWhitespaces(text, pos, text.length(), true);
    }
    return -1;
  }

  /**
   * pos is the index of the semicolon. It is removable when the next significant character is not
   * '(' or '{' and either the text ends, another ';' follows, or a newline lies between them. For
   * example, "a;\nb" at 1 gives true, and "a; b" gives false.
   */
  public static boolean isRemovableSemicolon(String text, int pos) {
    int nos = skipWhitespaces(text, pos + 1, text.length(), true);
    if (nos < text.length() && text.charAt(nos) == '(')
      return false;
    if (nos < text.length() && text.charAt(nos) == '{')
      return false;
    if (nos == text.length() || text.charAt(nos) == ';')
      return true; // end of text or extra semicolon
    int nl = text.indexOf('\n', pos);
    return nl != -1 && nl < nos; // line break before the next statement
  }

  /**
   * An unterminated block comment runs to the end of the text.
   */
  private static int skipBlockComment(String text, int pos) {
    for (int p = pos + 2; p < text.length(); p++) {
      if (match(text, p, "*/"))
        return p + 2;
    }
    return text.length();
  }

  /**
   * Returns the index just after the newline, or the text length when no newline follows.
   */
  private static int skipLineComment(String text, int pos) {
    for (int p = pos + 2; p < text.length(); p++) {
      if (match(text, p, "\n"))
        return p + 1;
    }
    return text.length();
  }

  /**
   * An empty or whitespace-only string also counts as a semicolon statement.
   */
  public static boolean isSemicolonStatement(String text) {
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch != ';' && !Character.isWhitespace(ch))
        return false;
    }
    return true;
  }

  private static boolean match(String text, int pos, String match) {
    return text.regionMatches(pos, match, 0, match.length());
  }

  /**
   * Only the first character changes, so "Foo" gives "foo". Non-letters stay unchanged, and null
   * or empty input is returned as given.
   */
  public static String flipCapitalization(String name) {
    if (name == null || name.isEmpty())
      return name;

    char c = name.charAt(0);
    char flipped = Character.isUpperCase(c) ? Character.toLowerCase(c)
                                            : Character.toUpperCase(c);
    return flipped + name.substring(1);
  }

  private GosuParseUtil() {
    // no instances
  }
}
