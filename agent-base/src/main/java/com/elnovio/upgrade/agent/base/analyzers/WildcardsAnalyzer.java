/*
 * Decides when a '?' counts as inner for wildcard detection: its offset must fall within the span
 * of some direct child parse tree; an empty child list means never.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import gw.lang.parser.IParseTree;

import java.util.List;

/**
 * @see com.elnovio.upgrade.agent.base.analyzers.WildcardsAnalyzerBase
 */
public class WildcardsAnalyzer extends WildcardsAnalyzerBase {
  protected boolean inInnerExpression(final List<IParseTree> children, int pos) {
    for (final IParseTree child : children) {
      if (child.contains(pos)) {
        return true;
      }
    }
    return false;
  }
}
