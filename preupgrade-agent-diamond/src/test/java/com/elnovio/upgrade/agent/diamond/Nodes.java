package com.elnovio.upgrade.agent.diamond;

import gw.internal.gosu.parser.Expression;
import gw.internal.gosu.parser.ParsedElement;
import gw.internal.gosu.parser.Statement;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IConditionalExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IParenthesizedExpression;
import gw.lang.parser.ICoercer;

/**
 * Parse tree nodes over a source text, built from the stand-in's element classes: each node covers
 * the first occurrence (from a given index) of its text.
 */
final class Nodes {
  private final String _text;

  Nodes(String text) {
    _text = text;
  }

  /** Places the element over the first occurrence of fragment at or after from, and returns it. */
  <T extends ParsedElement> T at(T element, String fragment, int from) {
    int offset = _text.indexOf(fragment, from);
    if (offset < 0) {
      throw new IllegalArgumentException(fragment);
    }
    element.setLocation(offset, fragment.length());
    return element;
  }

  <T extends ParsedElement> T at(T element, String fragment) {
    return at(element, fragment, 0);
  }

  /** The whole program: a statement list over the entire text. */
  Block block() {
    return at(new Block(), _text);
  }

  static class Block extends Statement {
  }

  /** An expression the step does not look into (identifier, literal...). */
  static class Leaf extends Expression {
  }

  static class Conditional extends Expression implements IConditionalExpression {
    public IExpression getLHS() { return (IExpression) getLocation().getChildren().get(0).getParsedElement(); }
    public IExpression getRHS() { return (IExpression) getLocation().getChildren().get(1).getParsedElement(); }
  }

  static class Parenthesized extends Expression implements IParenthesizedExpression {
    public IExpression getExpression() { return (IExpression) getLocation().getChildren().get(0).getParsedElement(); }
  }

  static class ImplicitCast extends Expression implements IImplicitTypeAsExpression {
    public IExpression getLHS() { return (IExpression) getLocation().getChildren().get(0).getParsedElement(); }
    public ICoercer getCoercer() { return null; }
  }
}
