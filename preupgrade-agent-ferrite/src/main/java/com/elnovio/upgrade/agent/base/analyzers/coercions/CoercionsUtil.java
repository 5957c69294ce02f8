/*
 * Helpers for coercion analysis: turning text into a valid Java identifier fragment, and spotting
 * a collection initializer passed for an array parameter so it is kept out of collection-to-array
 * coercion handling.
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

import com.elnovio.upgrade.agent.gosu.GosuUtil;

import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.ICollectionInitializerExpression;
import gw.lang.parser.expressions.IInferredNewExpression;
import gw.lang.reflect.IType;

public class CoercionsUtil {
  /**
   * Steps by code point rather than char, so a surrogate pair becomes one underscore if it is
   * invalid. For example, "a-b" becomes "a_b". An empty string gives an empty string.
   */
  public static String makeValidJavaIdentifierPart(String s) {
    final StringBuilder buf = new StringBuilder();
    int codePoint;
    for(int i = 0; i < s.length(); i += Character.charCount(codePoint)) {
      codePoint = s.codePointAt(i);
      if(!Character.isJavaIdentifierPart(codePoint)) {
        buf.append('_');
      } else {
        buf.appendCodePoint(codePoint);
      }
    }
    return buf.toString();
  }

  /**
   * A collection initializer (e.g. <code>{}</code>) passed where an array parameter is expected
   * must not be treated as a collection-to-array coercion.
   */
  public static boolean shouldIgnoreCollectionToArrayCoercion(final CoercionSite site) {
    // Skips parentheses so "({})" counts as an initializer too. The result is true only when the
    // source type is not an array and the parameter type is known and is an array.
    IExpression from = GosuUtil.skipParenthesesDown(site.getFromExpression());
    if(!site.getFromType().isArray() && isCollectionInitializer(from)) {
      IType parameterType = GosuUtil.getParameterType(site.getExpression());
      return parameterType != null && parameterType.isArray();
    }
    return false;
  }

  private static boolean isCollectionInitializer(final IExpression from) {
    return from instanceof IInferredNewExpression &&
           ((IInferredNewExpression) from).getInitializer() instanceof ICollectionInitializerExpression;
  }
}
