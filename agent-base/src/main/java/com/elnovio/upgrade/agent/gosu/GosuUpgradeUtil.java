/*
 * Runs the analyzer's Gosu upgrade over source text after turning CRLF line endings into LF, then
 * restores CRLF in the result if the input had any. When the text Gosu parsed (realText, or a
 * method body copy read by reflection) differs from the given text, createAdjuster finds the given
 * text exactly once inside it. It then supplies a SpanAdjuster that maps parse spans back into the
 * given text. Each overload returns its input unchanged when the upgrade changes nothing.
 */
package com.elnovio.upgrade.agent.gosu;

import com.elnovio.upgrade.agent.base.hosts.AttributeExpression;
import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.SpanAdjuster;
import com.elnovio.upgrade.common.text.Spans;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import gw.lang.parser.IParsedElement;

import java.util.List;

/**
 * Upgrades Gosu source text whose parsed elements may carry spans into a different copy of the text (the text
 * parsed by Gosu). The provided text is located within the parsed text and spans are adjusted accordingly.
 */
public class GosuUpgradeUtil
{
  public static byte[] normalizeAndUpgrade(CompositeAnalyzer analyzer, GosuHost host, IParsedElement parsedElement, byte[] content)
  {
    String rawText = UpgradeCommonFileUtil.stringFromUTF8(content);
    String upgraded = normalizeAndUpgrade(analyzer, host, rawText, parsedElement);
    // When nothing changed, the original array is returned, so the caller gets its own bytes back
    // and nothing is re-encoded.
    return upgraded.equals(rawText) ? content : UpgradeCommonFileUtil.stringToUTF8(upgraded);
  }

  public static String normalizeAndUpgrade(CompositeAnalyzer analyzer, GosuHost host, String text, IParsedElement... parsedElement)
  {
    // Defaults: the given text is taken as the parsed text, no approximate location is used, and
    // fully qualified names are optimized.
    return normalizeAndUpgrade(analyzer, host, text, null, null, true, parsedElement);
  }

  public static String normalizeAndUpgrade(CompositeAnalyzer analyzer, GosuHost host, String text, final AttributeExpression attributeExpression)
  {
    if (attributeExpression == null)
      return text;
    boolean containsCRLF = text.contains("\r\n");

    // The parsed method body is read by reflection from the field methodBodyCopy; when it is null,
    // the given text is treated as what was parsed.
    String realText = Reflection.readField(attributeExpression._method, "methodBodyCopy", String.class);
    String normalizedText = containsCRLF ? text.replace("\r\n", "\n") : text;
    String normalizedRealText = realText != null ? realText.replace("\r\n", "\n") : normalizedText;

    SpanAdjuster adjuster = createAdjuster(normalizedText, normalizedRealText, null);
    String upgraded = analyzer.upgradeGosu(host, normalizedRealText, adjuster, attributeExpression);
    // The comparison is against the LF-normalized text, so a difference only in line endings does
    // not count as a change, and the original text object is returned.
    return !upgraded.equals(normalizedText) ? (containsCRLF ? upgraded.replace("\n", "\r\n") : upgraded) : text;
  }

  public static String normalizeAndUpgrade(CompositeAnalyzer analyzer, GosuHost host, String text, String realText,
                                           Span approximateTextSpan, boolean optimizeFqns, IParsedElement... elements)
  {
    if (elements == null)
      return text;
    boolean containsCRLF = text.contains("\r\n");
    String normalizedText = containsCRLF ? text.replace("\r\n", "\n") : text;
    String normalizedRealText = realText != null ? realText.replace("\r\n", "\n") : normalizedText;
    SpanAdjuster adjuster = createAdjuster(normalizedText, normalizedRealText, approximateTextSpan);
    String upgraded = analyzer.upgradeGosu(host, normalizedRealText, adjuster, optimizeFqns, elements);
    return !upgraded.equals(normalizedText) ? (containsCRLF ? upgraded.replace("\n", "\r\n") : upgraded) : text;
  }

  private static SpanAdjuster createAdjuster(final String text, String realText, Span approximateTextSpan)
  {
    // A null adjuster means the parsed text is the given text, so spans need no mapping.
    if (text.equals(realText))
      return null;
    List<Span> occurrences = Spans.findAll(realText, text);
    // An approximate location narrows the matches to those Spans.findOverlaps keeps, which
    // resolves repeated copies of the same text.
    if (approximateTextSpan != null)
      occurrences = Spans.findOverlaps(occurrences, approximateTextSpan);

    // Exactly one occurrence is required; zero or several leave the mapping undefined and raise
    // IllegalStateException, which names the case that occurred.
    if (occurrences.size() != 1)
    {
      String qualifier = occurrences.isEmpty() ? "not a" : "an ambiguous";
      throw new IllegalStateException(String.format("Provided Gosu code is %s substring of the code parsed by Gosu. Provided code:\n%s\nParsed text:\n%s", qualifier, text, realText));
    }
    final Span textSpan = occurrences.get(0);
    return new SpanAdjuster() {
      @Override
      public Span adjustSpan(Span span)
      {
        // Spans lying wholly inside the occurrence are shifted by its start and all others give
        // null; with the text found at 120, span 130..140 becomes 10..20.
        return textSpan.contains(span) ? span.subtractOffset(textSpan.getStart()) : null;
      }

      @Override
      public String getText()
      {
        return text;
      }
    };
  }
}
