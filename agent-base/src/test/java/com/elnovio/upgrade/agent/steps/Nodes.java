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
import gw.internal.gosu.parser.expressions.MemberAccess;
import gw.lang.reflect.TypeSystem;

import gw.internal.gosu.parser.expressions.ObjectLiteralExpression;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.IDynamicFunctionSymbol;
import gw.lang.parser.IScriptPartId;
import gw.lang.parser.ScriptPartId;
import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.parser.statements.IClassDeclaration;
import gw.lang.parser.statements.IClassFileStatement;
import gw.lang.parser.statements.IClassStatement;
import gw.internal.gosu.parser.statements.UsesStatement;
import gw.lang.reflect.gs.IGosuClass;

import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.internal.gosu.parser.expressions.Identifier;
import gw.lang.parser.ISymbol;
import gw.lang.parser.expressions.IExistsExpression;
import gw.lang.parser.expressions.IQueryPathExpression;
import gw.lang.parser.expressions.IQueryExpression;
import gw.lang.parser.expressions.IBlockExpression;
import gw.lang.parser.IParsedElement;
import java.util.Collections;
import gw.lang.parser.expressions.IWhereClauseEqualityExpression;
import gw.lang.reflect.AnnotationInfos;
import gw.lang.reflect.IInvocableType;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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

  /** An implicit coercion (by the given coercer, if any) of its child. */
  public static class ImplicitCast extends Expression implements IImplicitTypeAsExpression {
    private final ICoercer _coercer;

    public ImplicitCast() {
      this(null);
    }

    public ImplicitCast(ICoercer coercer) {
      _coercer = coercer;
    }

    public IExpression getLHS() { return (IExpression) getLocation().getChildren().get(0).getParsedElement(); }
    public ICoercer getCoercer() { return _coercer; }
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
    public IType getRootType() {
      IType type = getRootExpression().getType();
      return type != null ? type : TypeSystem.get(Object.class);
    }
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
      setType(new MetaType(type));
    }

    public IMetaType getType() { return new MetaType(_type); }
    /** The first child, if any, is the package qualifier written before the name. */
    public IExpression getPackageExpression() {
      List<IParseTree> children = getLocation().getChildren();
      return children.isEmpty() ? null : (IExpression) children.get(0).getParsedElement();
    }
  }

  /** A property of the given type; deprecated when a reason is given. */
  public static class Property implements IPropertyInfo {
    private final String _name;
    private final IType _type;
    private final String _deprecatedReason;

    public Property(String name, IType type, String deprecatedReason) {
      _name = name;
      _type = type;
      _deprecatedReason = deprecatedReason;
    }

    public IType getFeatureType() { return _type; }
    public boolean isDeprecated() { return _deprecatedReason != null; }
    public String getDeprecatedReason() { return _deprecatedReason; }
    public String getName() { return _name; }
    public String getDisplayName() { return _name; }
    public IType getOwnersType() { return null; }
  }

  /** A new-object expression of the given type; its children are the arguments. */
  public static class ObjectLiteral extends ObjectLiteralExpression {
    public ObjectLiteral(IType type) {
      setType(type);
    }

    public Expression[] getArgs() {
      return getLocation().getChildren().stream().map(c -> (Expression) c.getParsedElement()).toArray(Expression[]::new);
    }
  }

  /** A function declared in the given type; its child is the body. */
  public static class Function extends Statement implements IFunctionStatement {
    private final String _name;
    private final String _containingType;

    public Function(String name, String containingType) {
      _name = name;
      _containingType = containingType;
    }

    public String getFunctionName() { return _name; }
    public int getNameOffset(CharSequence identifierName) { throw new UnsupportedOperationException(); }
    public IDynamicFunctionSymbol getDynamicFunctionSymbol() {
      return new IDynamicFunctionSymbol() {
        public boolean isConstructor() { return false; }
        public IScriptPartId getScriptPart() { return new ScriptPartId(_containingType, null); }
        public String getName() { return _name; }
        public IType getType() { return null; }
        public CaseInsensitiveCharSequence getCaseInsensitiveName() { return null; }
      };
    }
  }

  /** Places the element over the fragment and gives it the type. */
  public <T extends ParsedElement> T at(T element, String fragment, IType type) {
    element.setType(type);
    return at(element, fragment);
  }

  /** A local variable (or block parameter) of that name. */
  public static ISymbol symbol(String name) {
    return new ISymbol() {
      public String getName() { return name; }
      public IType getType() { return null; }
      public CaseInsensitiveCharSequence getCaseInsensitiveName() { return null; }
    };
  }

  /** An identifier naming a variable (or the given symbol). */
  public static class Name extends Identifier {
    private final ISymbol _symbol;

    public Name(String name) {
      this(symbol(name));
    }

    public Name(ISymbol symbol) {
      _symbol = symbol;
    }

    public ISymbol getSymbol() { return _symbol; }
  }

  /** A method of the owner type. */
  public static class Method implements IMethodInfo {
    private final String _name;
    private final IType _owner;
    private final boolean _static;

    public Method(String name, IType owner, boolean isStatic) {
      _name = name;
      _owner = owner;
      _static = isStatic;
    }

    public IParameterInfo[] getParameters() { return new IParameterInfo[0]; }
    public IType getReturnType() { return null; }
    public IMethodCallHandler getCallHandler() { return null; }
    public AnnotationInfos getAnnotations() { return new AnnotationInfos(); }
    public boolean isStatic() { return _static; }
    public boolean isDeprecated() { return false; }
    public String getDeprecatedReason() { return null; }
    public String getName() { return _name; }
    public String getDisplayName() { return _name; }
    public IType getOwnersType() { return _owner; }
  }

  /** A call of the method: children the receiver, then the arguments. */
  public static class MethodCall extends BeanMethodCallExpression {
    private final IMethodInfo _method;

    public MethodCall(IMethodInfo method) {
      _method = method;
    }

    private List<Expression> children() {
      return getLocation().getChildren().stream().map(c -> (Expression) c.getParsedElement()).collect(Collectors.toList());
    }

    public Expression getRootExpression() { return children().get(0); }
    public Expression[] getArgs() { return children().stream().skip(1).toArray(Expression[]::new); }
    public boolean isExpansion() { return false; }
    public IType[] getArgTypes() { return Arrays.stream(getArgs()).map(Expression::getType).toArray(IType[]::new); }
    public IInvocableType getFunctionType() { return null; }
    public IMethodInfo getGenericMethodDescriptor() { return _method; }
    public IMethodInfo getMethodDescriptor() { return _method; }
    public String getMemberName() { return _method.getName(); }
    public IType getRootType() { return getRootExpression().getType(); }
    public IPropertyInfo getPropertyInfo() { return null; }
    public int getStartOffset() { return getLocation().getOffset(); }
  }

  /** exists (x in c where p): children the in expression (a path), then the where expression. */
  public static class Exists extends Expression implements IExistsExpression {
    private final String _variable;

    public Exists(String variable) {
      _variable = variable;
    }

    public ISymbol getIdentifier() { return symbol(_variable); }
    public ISymbol getIndexIdentifier() { return null; }
    public IQueryPathExpression getInExpression() { return (IQueryPathExpression) getLocation().getChildren().get(0).getParsedElement(); }
    public IExpression getWhereExpression() { return (IExpression) getLocation().getChildren().get(1).getParsedElement(); }
  }

  /** A path in a query or exists expression; its child, if any, is the expression it stands for (x.Name). */
  public static class Path extends Identifier implements IQueryPathExpression {
    public ISymbol getSymbol() { return null; }
    public IExpression getDelegate() {
      List<IParseTree> children = getLocation().getChildren();
      return children.isEmpty() ? null : (IExpression) children.get(0).getParsedElement();
    }
    public IPropertyInfo getPropertyInfo() {
      return getDelegate() instanceof IFieldAccessExpression ? ((IFieldAccessExpression) getDelegate()).getPropertyInfo() : null;
    }
    public String[] getAccessPath() { return new String[0]; }
    public IType getRootType() { return getType(); }
  }

  /** A dot access (root.Name) of the given member: child the root expression. */
  public static class Member extends MemberAccess implements IFieldAccessExpression {
    private final String _name;

    public Member(String name) {
      _name = name;
    }

    public Expression getMemberExpression() { return null; }
    public Expression getRootExpression() { return (Expression) getLocation().getChildren().get(0).getParsedElement(); }
    public String getMemberName() { return _name; }
    public IPropertyInfo getPropertyInfo() { return null; }
    public IType getRootType() { return getRootExpression().getType(); }
    public int getStartOffset() { return getLocation().getOffset(); }
  }

  /** A query (find (x in T where ...)): children the in path, then the where clause. */
  public static class Query extends Expression implements IQueryExpression {
    public IQueryPathExpression getInExpression() { return (IQueryPathExpression) getLocation().getChildren().get(0).getParsedElement(); }
    public IExpression getWhereClauseExpression() { return (IExpression) getLocation().getChildren().get(1).getParsedElement(); }
  }

  /** An equality test in a where clause: children the left and right operands. */
  public static class WhereEquals extends Conditional implements IWhereClauseEqualityExpression {
    public boolean isEquals() { return true; }
  }

  /** The class statement of a Gosu class file, both over the whole text (the file is its parent and the tree's root). */
  public ClassBody classStatement() {
    return at(new ClassFile(), _text).addChild(at(new ClassBody(), _text));
  }

  public static class ClassFile extends Statement implements IClassFileStatement {
    public IClassStatement getClassStatement() { return (IClassStatement) getLocation().getChildren().get(0).getParsedElement(); }
  }

  /** The class statement: its children are the class members. */
  public static class ClassBody extends Statement implements IClassStatement {
    public IClassDeclaration getClassDeclaration() { return null; }
    public IClassFileStatement getClassFileStatement() { return (IClassFileStatement) getParent(); }
    public IGosuClass getGosuClass() { return null; }
  }

  /** uses TypeName */
  public static class Uses extends UsesStatement {
    private final String _typeName;

    public Uses(String typeName) {
      _typeName = typeName;
    }

    public String getTypeName() { return _typeName; }
  }

  /** A block (\ x -> body): children its parameter, then the body. */
  public static class BlockLiteral extends Expression implements IBlockExpression {
    public List<IParsedElement> getArgs() { return Collections.singletonList(getLocation().getChildren().get(0).getParsedElement()); }
  }

  /** A parameter of a block, over its name: the declaration is also the symbol that identifiers name. */
  public static class Parameter extends Expression implements ISymbol {
    private final String _name;

    public Parameter(String name) {
      _name = name;
    }

    public String getName() { return _name; }
    public CaseInsensitiveCharSequence getCaseInsensitiveName() { return null; }
  }
}
