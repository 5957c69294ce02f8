/*
 * Upgrades Gosu expressions stored in XML, either as a node's text or as one of its attributes.
 * The stored code is trimmed and paired with the expression's parsed element from the current
 * release traits. It is then normalized and upgraded through GosuUpgradeUtil and written back to
 * the same place.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.upgrade.agent.gosu.GosuUpgradeUtil;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.xml.parser2.PLXMLNode;

public class GosuExpressionsUpgradeHelper {
  private final CompositeAnalyzer _analyzer;

  public GosuExpressionsUpgradeHelper(CompositeAnalyzer analyzer) {
    _analyzer = analyzer;
  }

  public void upgrade(GosuHost host, PLXMLNode node, ISymbolTable symbolTable, GosuExpression expr) throws ParseResultsException {
    // A null expression leaves the node untouched, so callers can pass one for nodes that hold no
    // Gosu.
    if (expr != null) {
      String upgraded = upgrade(host, node.getText(), symbolTable, expr);
      node.setText(upgraded);
    }
  }

  public void upgrade(GosuHost host, PLXMLNode node, String attr, ISymbolTable symbolTable, GosuExpression expr) throws ParseResultsException {
    if (expr != null) {
      String upgraded = upgrade(host, node.getAttributeValue(attr), symbolTable, expr);
      node.setAttributeValue(attr, upgraded);
    }
  }

  /**
   * Both the trimmed stored text and the expression's own string are passed on. The parse tree is
   * taken from the expression against the given symbol table.
   */
  private String upgrade(GosuHost host, String code, ISymbolTable symbolTable, GosuExpression expr) throws ParseResultsException {
    IParsedElement parsedElement = ReleaseTraits.Instance.get().getParsedElementFromExpression(symbolTable, expr);
    return GosuUpgradeUtil.normalizeAndUpgrade(_analyzer, host, code.trim(),
        expr.getExpressionString(), null, false, parsedElement);
  }
}
