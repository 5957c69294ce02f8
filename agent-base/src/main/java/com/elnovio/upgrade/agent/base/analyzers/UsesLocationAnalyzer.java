/*
 * Removes uses statements that the release traits report as placed in the wrong location, together
 * with the whitespace after them and one newline. A statement is removed only when the uses
 * upgrader renders its type name differently from how the statement writes it; otherwise it stays.
 * Uses statements whose immediate parse-tree parent is a class statement are never touched.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.parser.statements.IUsesStatement;

public class UsesLocationAnalyzer extends TraversingGosuUpgradeAnalyzer {

  @Override
  protected boolean isTransformationConditionMet(final IParsedElement parsedElement, final TransformationBuilder builder) {
    return parsedElement instanceof IUsesStatement
           && ReleaseTraits.Instance.get().isWrongUsesStatementLocation((IUsesStatement) parsedElement)
           && !isCarbonAnonymousClassUses(parsedElement);
  }

  /**
   * Only the immediate parse-tree parent is checked; the location is assumed to be non-null.
   */
  private static boolean isCarbonAnonymousClassUses(final IParsedElement parsedElement) {
      IParseTree parent = parsedElement.getLocation().getParent();
      return parent != null && parent.getParsedElement() instanceof IClassStatement;
  }

  @Override
  protected void transform(final IParsedElement parsedElement, final TransformationBuilder builder, UsesUpgrader usesUpgrader) {
      IUsesStatement usesStatement = (IUsesStatement)parsedElement;
      if(addUsesStatement(usesUpgrader, usesStatement)){
          builder.startChange().transform(getSpanWithEndOfLine(parsedElement, builder), "").finish();
      }
  }

  private boolean addUsesStatement(UsesUpgrader usesUpgrader, IUsesStatement usesStatement) {
    return !usesUpgrader.renderType(usesStatement.getTypeName()).equals(usesStatement.getTypeName());
  }

  /**
   * Extends the statement's span past whatever skipWhitespaces skips, and then past one '\n' if
   * that is the next character, so the line break goes with the statement. The bounds check keeps
   * this safe at the end of the text.
   */
  private Span getSpanWithEndOfLine(IParsedElement parsedElement, TransformationBuilder builder) {
    Span span = GosuSpans.span(parsedElement);
    String text = builder.getText();
    int end = GosuParseUtil.skipWhitespaces(text, span.getEnd(), text.length());
    if (text.length() > end && text.charAt(end) == '\n') {
      end++;
    }

    return new Span(span.getStart(), end);
  }
}
