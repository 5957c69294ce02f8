/*
 * Narrows the base wildcard analysis so that a position counts as an inner expression unless it
 * sits directly on a type parameter list clause. Only the first child whose range contains the
 * position is examined, and at most one level of nesting below a clause is inspected.
 */
package com.elnovio.upgrade.agent.emerald.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.WildcardsAnalyzerBase;

import gw.lang.parser.IParseTree;
import gw.lang.parser.expressions.ITypeParameterListClause;

import java.util.List;

/**
 * @see WildcardsAnalyzerBase
 */
public class WildcardsAnalyzer extends WildcardsAnalyzerBase {

  @Override
  protected boolean inInnerExpression(List<IParseTree> children, int pos) {
    return !inTypeParameterListClause(children, pos, false);
  }

  /**
   * Returns true when no child contains pos, or when pos falls in a clause but in none of that
   * clause's children. In every other case it returns false, and at the second level (recursive)
   * even a nested clause gives false.
   */
  protected boolean inTypeParameterListClause(List<IParseTree> children, int pos, boolean recursive) {
    for (IParseTree child : children) {
      if (child.contains(pos)) {
        if (child.getParsedElement() instanceof ITypeParameterListClause) {
          return !recursive && inTypeParameterListClause(child.getChildren(), pos, true);
        } else {
          return false;
        }
      }
    }
    return true;
  }
}
