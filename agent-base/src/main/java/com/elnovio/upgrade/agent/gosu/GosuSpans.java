/*
 * Computes character spans over Gosu source text, either from parse-tree locations or from plain
 * text searches, for edits built with ChangeBuilder. A location's extent is the offset of its last
 * character, so every span taken from a location ends at extent + 1, which makes spans
 * end-exclusive. The helpers read locations (span, between, operators), widen or shrink spans over
 * whitespace, or find a substring inside a span. parenthesize uses isPrimaryExpression and span to
 * wrap an expression in parentheses only when it needs them.
 */
package com.elnovio.upgrade.agent.gosu;

import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.parser.expressions.ILiteralExpression;
import gw.lang.parser.expressions.IMethodCallExpression;
import gw.lang.parser.expressions.INewExpression;
import gw.lang.parser.expressions.IParenthesizedExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;

import java.util.ArrayList;
import java.util.List;

public class GosuSpans
{
  public static List<Span> asSpans(ITypeAsExpression typeAs)
  {
    List<Span> list = new ArrayList<Span>();
    List<IParseTree> children = typeAs.getLocation().getChildren();
    // Builds one span for each child after the first, from just past the previous child to the end
    // of the current one, so each span covers the gap plus that child. The list is filled from the
    // last child backwards and stays empty with fewer than two children.
    for (int i = children.size() - 1; i > 0; i--)
    {
      IParseTree prev = children.get(i - 1);
      IParseTree current = children.get(i);
      Span operator = new Span(prev.getExtent() + 1, current.getExtent() + 1);
      list.add(operator);
    }
    return list;
  }

  public static List<Span> operators(IParsedElement parsedElement)
  {
    List<Span> operators = new ArrayList<Span>();
    List<IParseTree> children = parsedElement.getLocation().getChildren();
    // Returns the gaps between consecutive children in source order; for children at 0..3 and 7..9
    // the single span is 4..7.
    for (int i = 1; i < children.size(); i++)
    {
      IParseTree prev = children.get(i - 1);
      IParseTree current = children.get(i);
      Span operator = new Span(prev.getExtent() + 1, current.getOffset());
      operators.add(operator);
    }
    return operators;
  }

  /**
   * Attempts to find only the component of an array type literal expression, e.g., the Foo in "Foo[]".
   * @return The location of the component type, or <code>null</code> if the location lies beyond the text
   */
  public static Span componentType(ITypeLiteralExpression expr, String text)
  {
    Span typeExpr = span(expr);
    // A location at or past the end of the text cannot be read, so null tells the caller that no
    // span is available.
    if (typeExpr.getStart() >= text.length())
    {
      return null; // can't find it, give up
    }

    // The location may cover more than the component type; cut at the first '<', '[' or whitespace.
    for (int i = typeExpr.getStart(); i < typeExpr.getEnd(); i++)
    {
      char c = text.charAt(i);
      if (c == '<' || c == '[' || Character.isWhitespace(c))
      {
        // For "Foo[]" starting at offset 10, the scan stops at '[' at offset 13 and yields 10..13;
        // with no such character the whole location is returned.
        return new Span(typeExpr.getStart(), i);
      }
    }
    return typeExpr;
  }

  public static Span arrayTypeLiteralSpan(ITypeLiteralExpression expr)
  {
    Span span = span(expr);
    if (expr.getParent() instanceof INewExpression)
    {
      INewExpression newExpr = (INewExpression) expr.getParent();
      // Only an array creation with size expressions, such as "new Foo[3]", takes the end of the
      // whole new expression, so the brackets and sizes are included.
      if (newExpr.getSizeExpressions() != null)
      {
        // Grow the span over the size expressions of the enclosing new expression.
        return new Span(span.getStart(), newExpr.getLocation().getExtent() + 1);
      }
    }
    return span;
  }

  public static Span span(IParsedElement expr)
  {
    // Adding one to the inclusive extent gives the exclusive end that Span expects.
    return new Span(expr.getLocation().getOffset(), expr.getLocation().getExtent() + 1);
  }

  public static boolean isPrimaryExpression(IParsedElement expr)
  {
    return expr instanceof IIdentifierExpression ||
            expr instanceof ILiteralExpression ||
            expr instanceof IFieldAccessExpression ||
            expr instanceof IMethodCallExpression ||
            expr instanceof IBeanMethodCallExpression ||
            expr instanceof IParenthesizedExpression;
  }

  public static void parenthesize(ChangeBuilder builder, IExpression expression)
  {
    parenthesize(builder, expression, span(expression));
  }

  public static void parenthesize(ChangeBuilder builder, IExpression expression, Span span)
  {
    // Primary expressions are left as they are; anything else, such as a binary expression, is
    // wrapped so that operators around it cannot change how it groups.
    if (!isPrimaryExpression(expression))
    {
      builder.prepend(span, "(");
      builder.append(span, ")");
    }
  }

  public static Span between(IParsedElement left, IParsedElement right)
  {
    // Runs from just past the left element's last character to the right element's first
    // character.
    return new Span(left.getLocation().getExtent() + 1, right.getLocation().getOffset());
  }

  public static Span between(Span left, Span right)
  {
    return new Span(left.getEnd(), right.getStart());
  }

  public static Span rightOf(Span inner, Span outer)
  {
    return new Span(inner.getEnd(), outer.getEnd());
  }

  public static Span leftOf(Span inner, Span outer)
  {
    return new Span(outer.getStart(), inner.getStart());
  }

  public static Span lastEntry(String text, Span span, String entry)
  {
    return entry(text, span, entry, false, false);
  }

  public static Span lastEntryInsensitive(String text, Span span, String entry)
  {
    return entry(text, span, entry, true, false);
  }

  public static Span firstEntry(String text, Span span, String entry)
  {
    return entry(text, span, entry, false, true);
  }

  public static Span firstEntryInsensitive(String text, Span span, String entry)
  {
    return entry(text, span, entry, true, true);
  }

  private static Span entry(String text, Span span, String entry, boolean caseInsensitive, boolean first)
  {
    // Searches only inside the span and turns the hit back into an absolute offset; for span
    // 10..20 and a hit at 3 in the subtext, the result is 13..13+entry.length().
    String subtext = text.substring(span.getStart(), span.getEnd());
    if (caseInsensitive)
    {
      // Both sides are lowercased so that case is ignored; the error message still shows the
      // span's original text.
      subtext = subtext.toLowerCase();
      entry = entry.toLowerCase();
    }
    int pos = first ? subtext.indexOf(entry) : subtext.lastIndexOf(entry);
    if (pos == -1)
    {
      // A missing entry fails with IllegalStateException instead of returning null.
      throw new IllegalStateException(String.format("Cannot find location for entry '%s' in text '%s' in range '%s'", entry, text.substring(span.getStart(), span.getEnd()), span));
    }
    int start = span.getStart() + pos;
    return new Span(start, start + entry.length());
  }

  public static Span skipWhitespacesAndComments(String text, Span span)
  {
    // Only the start moves, forward to where GosuParseUtil.skipWhitespaces stops with its last
    // flag set; the end stays the same.
    int newStart = GosuParseUtil.skipWhitespaces(text, span.getStart(), span.getEnd(), true);
    return new Span(newStart, span.getEnd());
  }

  public static Span extendWithWhitespacesOnRight(String text, Span span)
  {
    // The end moves forward to where GosuParseUtil.skipWhitespaces stops, bounded by the text
    // length.
    return new Span(span.getStart(), GosuParseUtil.skipWhitespaces(text, span.getEnd(), text.length()));
  }

  /**
   * Measures the leading whitespace of the line that holds the element, not the element's own
   * column; for the line "    x = foo()" with the element at foo, the result is 4.
   */
  public static int getExpressionIndent(String text, IParsedElement parsedElement)
  {
    int startOfTheLine = getStartOfTheLine(text, parsedElement);
    int startOfTheCode = getStartOfTheExpression(text, startOfTheLine);
    return startOfTheCode - startOfTheLine;
  }

  private static int getStartOfTheExpression(String text, int startOfTheLine)
  {
    int pos = startOfTheLine;
    while (pos < text.length() - 1 && Character.isWhitespace(text.charAt(pos)))
    {
      pos++;
    }

    return pos;
  }

  private static int getStartOfTheLine(String text, IParsedElement queryExpression)
  {
    int pos = span(queryExpression).getStart();
    // Walks back until just after a '\r' or '\n', or to offset 0, which gives the first character
    // of the line.
    while (pos > 0 && text.charAt(pos - 1) != '\r' && text.charAt(pos - 1) != '\n')
    {
      pos--;
    }
    return pos;
  }

  public static Span grabWhitespace(String text, Span span)
  {
    int start = span.getStart();
    // Widens the span both ways over any whitespace, newlines included, so replacing the result
    // also swallows the blank lines around it.
    while (start > 0 && Character.isWhitespace(text.charAt(start - 1)))
    {
      start--;
    }
    int end = span.getEnd();
    while (end < text.length() && Character.isWhitespace(text.charAt(end)))
    {
      end++;
    }
    return new Span(start, end);
  }

  public static Span trimWhitespace(String text, Span span)
  {
    int end;
    // Shrinks from the end first and then from the start without passing the new end, so an
    // all-whitespace span collapses to an empty span at its start.
    for (end = span.getEnd(); end > span.getStart() && Character.isWhitespace(text.charAt(end - 1)); end--)
    {
    }
    int start;
    for (start = span.getStart(); start < end && Character.isWhitespace(text.charAt(start)); start++)
    {
    }
    return new Span(start, end);
  }
}
