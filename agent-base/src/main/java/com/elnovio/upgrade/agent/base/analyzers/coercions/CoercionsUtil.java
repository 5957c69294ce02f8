/*
 * Static helpers for coercion upgrades: one turns arbitrary text into identifier characters, the
 * other detects collection initializers passed where an array parameter is expected.
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

import com.elnovio.upgrade.agent.gosu.GosuUtil;

import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.ICollectionInitializerExpression;
import gw.lang.parser.expressions.IInferredNewExpression;
import gw.lang.reflect.IType;

public class CoercionsUtil {
  public static String makeValidJavaIdentifierPart(String s) {
    StringBuilder buf = new StringBuilder();
    // Steps by code point, so a surrogate pair counts as one character. Each invalid code point
    // becomes one underscore, so a-b c becomes a_b_c.
    for (int i = 0; i < s.length(); ) {
      int codePoint = s.codePointAt(i);
      if (!Character.isJavaIdentifierPart(codePoint)) {
        buf.append('_');
      } else {
        buf.appendCodePoint(codePoint);
      }
      i += Character.charCount(codePoint);
    }
    return buf.toString();
  }

  public static boolean shouldIgnoreCollectionToArrayCoercion(CoercionSite site) {
    IExpression expr = GosuUtil.skipParenthesesDown(site.getFromExpression());
    // Only a non-array source that, once parentheses are stripped, is an inferred new with a
    // collection initializer goes on to the array parameter check.
    if ((!site.getFromType().isArray()) && isCollectionInitializer(expr)) {
      final IType parameterType = GosuUtil.getParameterType(site.getExpression());
      return parameterType != null && parameterType.isArray();
    }
    return false;
  }

  private static boolean isCollectionInitializer(IExpression expr) {
    return expr instanceof IInferredNewExpression && ((IInferredNewExpression)expr).getInitializer() instanceof ICollectionInitializerExpression;
  }
}
