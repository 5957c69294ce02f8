package com.elnovio.upgrade.agent.steps;

import gw.internal.gosu.parser.Expression;
import gw.internal.gosu.parser.ParsedElement;
import gw.internal.gosu.parser.Statement;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IConditionalExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IParenthesizedExpression;
import gw.lang.parser.ICoercer;
import gw.internal.gosu.parser.statements.IfStatement;
import gw.lang.parser.IExpansionPropertyInfo;
import gw.lang.parser.IParseTree;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.IMetaType;
import gw.internal.gosu.parser.MetaType;
import gw.internal.gosu.parser.expressions.TypeLiteral;
import gw.lang.reflect.TypeSystem;

import java.util.List;

/**
 * Parse tree nodes over a source text, built from the stand-in's element classes: each node covers
 * the first occurrence (from a given index) of its text.
 */
public final class Nodes {
  private final String _text;

  public Nodes(String text) {
    _text = text;
  }

  /** Places the element over the first occurrence of fragment at or after from, and returns it. */
  public <T extends ParsedElement> T at(T element, String fragment, int from) {
    int offset = _text.indexOf(fragment, from);
    if (offset < 0) {
      throw new IllegalArgumentException(fragment);
    }
    element.setLocation(offset, fragment.length());
    return element;
  }

  public <T extends ParsedElement> T at(T element, String fragment) {
    return at(element, fragment, 0);
  }

  /** The whole program: a statement list over the entire text. */
  public Block block() {
    return at(new Block(), _text);
  }

  public static class Block extends Statement {
  }

  /** An expression the step does not look into (identifier, literal...). */
  public static class Leaf extends Expression {
  }

  public static class Conditional extends Expression implements IConditionalExpression {
    public IExpression getLHS() { return (IExpression) getLocation().getChildren().get(0).getParsedElement(); }
    public IExpression getRHS() { return (IExpression) getLocation().getChildren().get(1).getParsedElement(); }
  }

  public static class Parenthesized extends Expression implements IParenthesizedExpression {
    public IExpression getExpression() { return (IExpression) getLocation().getChildren().get(0).getParsedElement(); }
  }

  public static class ImplicitCast extends Expression implements IImplicitTypeAsExpression {
    public IExpression getLHS() { return (IExpression) getLocation().getChildren().get(0).getParsedElement(); }
    public ICoercer getCoercer() { return null; }
  }

  /** An if statement: children condition, then-statement, then (optional) except expression. */
  public static class If extends IfStatement {
    private ParsedElement child(int i) {
      List<IParseTree> children = getLocation().getChildren();
      return i < children.size() ? (ParsedElement) children.get(i).getParsedElement() : null;
    }

    public Expression getExpression() { return (Expression) child(0); }
    public Statement getStatement() { return (Statement) child(1); }
    public Statement getElseStatement() { return null; }
    public boolean hasElseStatement() { return false; }
    public Expression getExcept() { return (Expression) child(2); }
  }

  /** A property access: child root expression, then the property. */
  public static class FieldAccess extends Expression implements IFieldAccessExpression {
    private final IPropertyInfo _property;

    public FieldAccess(IPropertyInfo property) {
      _property = property;
    }

    public IExpression getRootExpression() { return (IExpression) getLocation().getChildren().get(0).getParsedElement(); }
    public IType getRootType() { return TypeSystem.get(Object.class); }
    public IPropertyInfo getPropertyInfo() { return _property; }
    public String getMemberName() { return _property.getName(); }
    public int getStartOffset() { return getLocation().getOffset(); }
  }

  /** A property reached through an array or list of its owner type. */
  public static class Expansion implements IExpansionPropertyInfo {
    public IPropertyInfo getDelegate() { return null; }
    public IType getFeatureType() { return TypeSystem.get(String[].class); }
    public boolean isDeprecated() { return false; }
    public String getDeprecatedReason() { return null; }
    public String getName() { return "Name"; }
    public String getDisplayName() { return "Name"; }
    public IType getOwnersType() { return TypeSystem.get(Object[].class); }
  }

  /** A type literal naming the given type. */
  public static class TypeName extends TypeLiteral {
    private final IType _type;

    public TypeName(IType type) {
      _type = type;
    }

    public IMetaType getType() { return new MetaType(_type); }
    public IExpression getPackageExpression() { return null; }
  }
}
