package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.lang.parser.IParsedElement;

/**
 * Static helpers that normalize keyword spelling in the builder's text. Each match is rewritten to
 * the exact replacement or keyword string, and every edit is recorded as its own change.
 */
public class KeywordsAnalyzerUtil {
   /**
    * Checks whether the element's text starts with the replacement, ignoring case, and if so
    * rewrites that prefix in the replacement's case; "NULL" with replacement "null" becomes
    * "null". It throws when the replacement is longer than the element's span and does nothing
    * when the prefix differs.
    */
   public static void replaceKeywordLeft(TransformationBuilder builder, IParsedElement pe, String replacement) {
      Span span = GosuSpans.span(pe);
      int end = span.getStart() + replacement.length();
      if (end > span.getEnd()) {
         throw new IllegalArgumentException("Failed to upgrade '" + pe + "' keyword with " + replacement);
      }
      Span keywordSpan = new Span(span.getStart(), end);
      if (keywordSpan.substringOf(builder.getText()).equalsIgnoreCase(replacement)) {
         builder.startChange()
            .transform(keywordSpan, replacement)
            .finish();
      }
   }

   /**
    * Searches from the start offset of expressionFrom up to the start offset of expressionTo, so
    * expressionTo's own text is excluded. The last case-insensitive occurrence of the replacement
    * in that range is rewritten.
    */
   public static void findLastKeywordAndReplace(TransformationBuilder builder, IParsedElement expressionFrom, IParsedElement expressionTo, String replacement) {
      int offset = expressionFrom.getLocation().getOffset();
      int extent = expressionTo.getLocation().getOffset();
      Span span = new Span(offset, extent);
      Span replacementRange = GosuSpans.lastEntryInsensitive(builder.getText(), span, replacement);
      builder.startChange()
         .transform(replacementRange, replacement)
         .finish();
   }

   /**
    * Same as the two-element form, but the search covers the whole span of the single expression.
    */
   public static void findLastKeywordAndReplace(TransformationBuilder builder, IParsedElement expression, String replacement) {
      Span span = GosuSpans.span(expression);
      builder.startChange()
         .transform(GosuSpans.lastEntryInsensitive(builder.getText(), span, replacement), replacement)
         .finish();
   }

   /**
    * Rewrites at most one occurrence of each keyword within the span, choosing the earliest
    * occurrence found in the scan. Example: keywords "then" and "else" over "IF x THEN y ELSE z"
    * produce "then" and "else", and a later "THEN" is left alone.
    */
   public static void replaceKeywords(TransformationBuilder builder, Span span, String... keywords) {
      // The copy lets matched keywords be set to null without changing the caller's array.
      keywords = keywords.clone();
      String text = builder.getText();
      // Clamping keeps the scan inside the text even when the span runs past its end.
      int end = Math.min(text.length(), span.getEnd());
      for (int i, pos = span.getStart(); pos < end; pos += 1) {
         pos = GosuParseUtil.skipWhitespaces(text, pos, end, true);
         for (i = 0; i < keywords.length; i += 1) {
            String keyword = keywords[i];
            // A match needs a non-identifier character or the text's edge on both sides, so "if"
            // is not matched inside "iff" or "elif".
            if (keyword != null && keyword.length() + pos <= end && (pos == 0 || isNotAlphaNumeric(text, pos - 1)) && text.regionMatches(true, pos, keyword, 0, keyword.length()) && isNotAlphaNumeric(text, pos + keyword.length())) {
               builder.startChange().transform(new Span(pos, pos + keyword.length()), keyword).finish();
               keywords[i] = null; // don't need to replace further occurrences
               // Skips over the matched keyword; the -1 offsets the loop's own increment.
               pos += keyword.length() - 1;
               break;
            }
         }
      }
   }

   /**
    * Positions at or past the end of the text count as boundaries, so a keyword that ends the text
    * still matches.
    */
   private static boolean isNotAlphaNumeric(String text, int pos) {
      return pos >= text.length() || !Character.isJavaIdentifierPart(text.charAt(pos));
   }
}
