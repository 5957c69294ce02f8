/*
 * Upgrades Gosu template text and guards template string literals. upgradeTemplate reads the
 * generator's program and generated Gosu by reflection, and gets a span adjuster that maps
 * generated positions back to the template. It then runs the analyzer on the generated Gosu. The
 * literal helpers find the outermost enclosing template string literal whose parsed script differs
 * from its source text, and suppress changes across it.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.SpanAdjuster;
import com.elnovio.upgrade.common.text.Suppression;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import gw.internal.gosu.parser.expressions.Program;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.ITemplateStringLiteral;
import gw.lang.parser.template.ITemplateGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows upgrade of contents of Gosu Template resources.
 *
 * @exclude
 */
public final class GosuTemplateUpgradeUtil {
  public static byte[] upgradeTemplate(
      final GosuHost host, final byte[] content, final ITemplateGenerator templateGenerator,
      final CompositeAnalyzer analyzer) {
    // Decodes the bytes as UTF-8, upgrades the string, then encodes the result back.
    return UpgradeCommonFileUtil.stringToUTF8(
        upgradeTemplate(host, UpgradeCommonFileUtil.stringFromUTF8(content), templateGenerator, analyzer));
  }

  public static String upgradeTemplate(
      final GosuHost host, final String contentString, final ITemplateGenerator templateGenerator,
      final CompositeAnalyzer analyzer) {
    final Program program = Reflection.readField(templateGenerator, "_program", Program.class);
    // Without an initialized program there is no generated Gosu to map, so the content is printed
    // and returned unchanged.
    if (program == null) {
      System.out.println("Program is not initialized for template: " + XmlUtil.sanitize(contentString));
      return contentString;
    }

    final String actualGosu = Reflection.readField(templateGenerator, "methodBodyCopy", String.class);
    // analyzeTransformation throws IllegalStateException when no transformation variant matches.
    // The adjuster returns null for spans outside recorded expression and scriptlet regions.
    final SpanAdjuster spanAdjuster = GosuTemplateDetransformer.analyzeTransformation(contentString, actualGosu);

    // Upgrade it
    return analyzer.upgradeGosu(host, actualGosu, spanAdjuster, false, program);
  }


  /**
   * Returns true if the template string literal executes a different script than the one that we would generate.
   */
  public static boolean isProblematicTemplateStringLiteral(
      final IParsedElement parsedElement, final TransformationBuilder builder) {
    if (parsedElement instanceof ITemplateStringLiteral) {
      final ITemplateStringLiteral templateStringLiteral = (ITemplateStringLiteral) parsedElement;
      final ITemplateGenerator templateGenerator =
          Reflection.readField(templateStringLiteral, "_template", ITemplateGenerator.class);
      final String parsedScript = Reflection.readField(templateGenerator, "_scriptStr", String.class);

      // The span covers the whole literal token, delimiters included. For a token "x${y}", the
      // compared contents are x${y}.
      final String literalToken = GosuSpans.span(parsedElement).substringOf(builder.getText());

      // Remove the first and last characters around the contents and compare with the parsed script
      return !parsedScript.equals(literalToken.substring(1, literalToken.length() - 1));
    }

    return false;
  }

  public static IParsedElement getProblematicTemplateStringLiteral(
      IParsedElement parsedElement, final TransformationBuilder builder) {
    // Created lazily; it stays null when no literal encloses the element, which skips the search
    // below.
    List<IParsedElement> enclosingTemplateStringLiterals = null;

    // Walks from the element itself through its parents, so the list runs from innermost to
    // outermost.
    while (parsedElement != null) {
      if (parsedElement instanceof ITemplateStringLiteral) {
        if (enclosingTemplateStringLiterals == null) {
          enclosingTemplateStringLiterals = new ArrayList<IParsedElement>();
        }
        enclosingTemplateStringLiterals.add(parsedElement);
      }

      parsedElement = parsedElement.getParent();
    }

    if (enclosingTemplateStringLiterals != null) {
      // Scanning from the end makes the outermost problematic literal win over any inner one.
      for (int i = enclosingTemplateStringLiterals.size() - 1; i >= 0; --i) {
        final IParsedElement templateStringLiteral = enclosingTemplateStringLiterals.get(i);
        if (isProblematicTemplateStringLiteral(templateStringLiteral, builder)) {
          return templateStringLiteral;
        }
      }
    }

    return null;
  }

  public static void suppressProblematicTemplateStringLiteral(
      final IParsedElement templateStringLiteral, final TransformationBuilder builder) {
    // One change suppresses the literal's whole span.
    builder.startChange()
        .suppress(new Suppression(GosuSpans.span(templateStringLiteral),
            "Some required upgrades cannot be performed within this template string literal."))
        .finish();
  }

  private GosuTemplateUpgradeUtil() {
  }
}
