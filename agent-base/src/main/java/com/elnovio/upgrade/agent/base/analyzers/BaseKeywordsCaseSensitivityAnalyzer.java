/*
 * Normalizes the spelling of Gosu keywords in source text. transform takes one parsed element at a
 * time and picks a handler by its node type. The handler narrows a span of builder.getText() where
 * the keyword must sit: left of the element, between two child elements, or before a declared
 * name. It then records a rewrite to the spelling given here; where the code edits directly, it
 * finds the keyword case-insensitively and writes the exact form. Abstract methods let subclasses
 * supply name spans, the implicit interface count, catch clause handling and the for-each index
 * part.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.NullPointerUtils;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.expressions.BooleanLiteral;
import gw.internal.gosu.parser.expressions.MemberAccess;
import gw.internal.gosu.parser.expressions.NumericLiteral;
import gw.internal.gosu.parser.statements.DelegateStatement;
import gw.internal.gosu.parser.statements.ForEachStatement;
import gw.internal.gosu.parser.statements.IfStatement;
import gw.internal.gosu.parser.statements.TryCatchFinallyStatement;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBlockLiteralExpression;
import gw.lang.parser.expressions.IConditionalExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IInferredNewExpression;
import gw.lang.parser.expressions.INewExpression;
import gw.lang.parser.expressions.INullExpression;
import gw.lang.parser.expressions.IQueryExpression;
import gw.lang.parser.expressions.IStaticTypeOfExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.parser.expressions.ITypeIsExpression;
import gw.lang.parser.expressions.ITypeOfExpression;
import gw.lang.parser.expressions.IUnaryNotPlusMinusExpression;
import gw.lang.parser.expressions.IVarStatement;
import gw.lang.parser.expressions.IWhereClauseExistsExpression;
import gw.lang.parser.statements.IBreakStatement;
import gw.lang.parser.statements.ICaseClause;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.parser.statements.IClasspathStatement;
import gw.lang.parser.statements.IContinueStatement;
import gw.lang.parser.statements.IDoWhileStatement;
import gw.lang.parser.statements.IForEachStatement;
import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.parser.statements.INamespaceStatement;
import gw.lang.parser.statements.IReturnStatement;
import gw.lang.parser.statements.ISwitchStatement;
import gw.lang.parser.statements.IThrowStatement;
import gw.lang.parser.statements.ITryCatchFinallyStatement;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.parser.statements.IWhileStatement;
import gw.lang.reflect.java.IJavaType;

/**
 * Checks for keywords naming case violations and other keywords formatting problems.
 */
public abstract class BaseKeywordsCaseSensitivityAnalyzer extends TraversingGosuUpgradeAnalyzer {

  /**
   * Each array lists the target spellings that KeywordsAnalyzerUtil.replaceKeywords receives for
   * one kind of node; the case of each string is the case the source ends up with.
   */
  private static final String[] BOOLEAN_LITERALS = {"true", "false"};
  private static final String[] CONDITIONAL_EXPRESSIONS = {"and", "or", "contains", "startswith"};
  private static final String[] TYPEAS_KEYWORDS = { "as", "typeas" };
  private static final String[] VAR_DECLARATION_KEYWORDS = {
      "delegate", "var", "static", "internal", "public", "protected", "private", "final"};
  /**
   * Searched only between a property's type literal and its property name, so "as" here does not
   * overlap the typeas operator handling.
   */
  private static final String[] PROPERTY_DECLARATION_KEYWORDS = { "as", "readonly" };
  /**
   * Searched between a variable's name and its type literal, or the first "=" when there is no
   * type literal.
   */
  private static final String[] FIELD_SCOPE_KEYWORDS = { "request", "session", "execution", "application" };
  private static final String[] FUNCTION_DECLARATION_KEYWORDS = {
      "hide", "final", "static", "function", "get", "set", "public", "protected", "private", "override" };
  private static final String[] CLASS_DECLARATION_KEYWORDS = {
      "abstract", "static", "internal", "public", "protected", "private", "final", "enhancement"};
  /**
   * Unlike the other lists these targets are PascalCase, matching the Relop member names.
   */
  private static final String[] RELOP_KEYWORDS = {"Equals", "NotEquals", "LessThan", "GreaterThan", "LessThanOrEquals", "GreaterThanOrEquals"};
  /**
   * (?i:...) makes the whole pattern case-insensitive, so any casing of the Relop member path
   * matches; ^ and $ require the element's string form to be exactly that path.
   */
  private static final String RELOP_EXP_MATCH = "^(?i:gw.api.database.Relop.(Equals|NotEquals|LessThan|GreaterThan|LessThanOrEquals|GreaterThanOrEquals))$";

  @Override
  protected void transform(IParsedElement element, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    // The order of checks matters: DelegateStatement is passed where an IVarStatement is expected,
    // so it is a var statement and must be tested before IVarStatement or delegates would get
    // plain var handling.
    if (element instanceof IBreakStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "break");
    } else if (element instanceof TryCatchFinallyStatement) {
      upgradeTryStatement(builder, element);
    } else if (element instanceof ForEachStatement) {
      upgradeForStatement(builder, (ForEachStatement) element);
    } else if (element instanceof IContinueStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "continue");
    } else if (element instanceof IDoWhileStatement) {
      upgradeDoWhileStatement(builder, element);
    } else if (element instanceof IFunctionStatement) {
      upgradeFunctionStatement(builder, (IFunctionStatement) element);
    } else if (element instanceof IfStatement) {
      upgradeIfStatement(builder, (IfStatement) element);
    } else if (element instanceof INamespaceStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "package");
    } else if (element instanceof IReturnStatement) {
      // A return whose value starts at the same offset has no written "return" before it, so
      // rewriting left of the element would touch the value instead.
      if (!isImplicitReturn((IReturnStatement) element)) {
        KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "return");
      }
    } else if (element instanceof ISwitchStatement) {
      upgradeSwitchStatement(builder, (ISwitchStatement) element);
    } else if (element instanceof IThrowStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "throw");
    } else if (element instanceof IUsesStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "uses");
    } else if (element instanceof DelegateStatement) {
      upgradeDelegateStatement(builder, (DelegateStatement) element);
    } else if (element instanceof IVarStatement) {
      upgradeVarStatement(builder, (IVarStatement) element);
    } else if (element instanceof IWhileStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "while");
    } else if (element instanceof IClassStatement) {
      upgradeClassStatement(builder, (IClassStatement) element);
    } else if (element instanceof BooleanLiteral) {
      KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.span(element), BOOLEAN_LITERALS);
    } else if (element instanceof NumericLiteral) {
      upgradeNumericLiterals(builder, (NumericLiteral) element);
    } else if (element instanceof IConditionalExpression) {
      upgradeBinaryExpression(builder, element, CONDITIONAL_EXPRESSIONS);
    } else if (element instanceof IUnaryNotPlusMinusExpression) {
      upgradeNotExpression(builder, (IUnaryNotPlusMinusExpression) element);
    } else if (element instanceof INullExpression) {
      // Nulls that GosuUtil reports as default argument expressions are skipped.
      if (!GosuUtil.isDefaultArgumentExpression(element)) {
        KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.span(element), "null");
      }
    } else if (element instanceof IWhereClauseExistsExpression) {
      upgradeWhereClauseExistsExpression(builder, (IWhereClauseExistsExpression) element);
    } else if (element instanceof IQueryExpression) {
      upgradeQueryExpression(builder, (IQueryExpression) element);
    } else if (element instanceof ITypeAsExpression && !(element instanceof IImplicitTypeAsExpression)) {
      upgradeBinaryExpression(builder, element, TYPEAS_KEYWORDS);
    } else if (element instanceof ITypeOfExpression) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "typeof");
    } else if (element instanceof IStaticTypeOfExpression) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "statictypeof");
    } else if (element instanceof ITypeIsExpression) {
      upgradeTypeisExpression(builder, (ITypeIsExpression) element);
    } else if (element instanceof INewExpression && !(element instanceof IInferredNewExpression)) {
      upgradeNewExpression(builder, (INewExpression) element);
    } else if (element instanceof IBlockLiteralExpression) {
      upgradeBlockLiteral(builder, (IBlockLiteralExpression) element);
    } else if (element instanceof IClasspathStatement) {
      KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "classpath");
    } else if (element instanceof MemberAccess
        && NullPointerUtils.nullPointerSafeToString(element).matches(RELOP_EXP_MATCH) ){
      KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.span(element), RELOP_KEYWORDS);
    }
  }

  /**
   * Compares the statement's start offset with its value's start offset. For example, return at 10
   * with a value at 17 is explicit, while both at 10 means no keyword text. Without a value or a
   * value location the result is false.
   */
  private boolean isImplicitReturn(IReturnStatement statement) {
    return statement.getValue() != null
        && statement.getValue().getLocation() != null
        && statement.getLocation().getOffset() == statement.getValue().getLocation().getOffset();
  }

  /**
   * Annotation expressions are left alone. The first child of the location is taken as the type
   * expression. When its length is not -1, the search is cut to the text left of the type. For
   * "NEW Foo()", the range "NEW " yields the last case-insensitive "new", which is written as
   * "new".
   */
  private void upgradeNewExpression(TransformationBuilder builder, INewExpression expr) {
    if (GosuUtil.isAnnotationExpression(expr)) {
      return;
    }
    IParsedElement typeExpr = ((IParseTree) expr.getLocation().getChildren().get(0)).getParsedElement();
    Span span = GosuSpans.span(expr);
    if (typeExpr.getLocation().getLength() != -1) {
      span = GosuSpans.leftOf(GosuSpans.span(typeExpr), span);
    }
    Span replacementRange = GosuSpans.lastEntryInsensitive(builder.getText(), span, "new");
    builder.startChange().transform(replacementRange, "new").finish();
  }

  private void upgradeBlockLiteral(TransformationBuilder builder, IBlockLiteralExpression element) {
    // The span covers exactly "block".length() characters from the literal's start offset, so the
    // literal must begin with the keyword.
    int start = element.getLocation().getOffset();
    Span span = new Span(start, start + "block".length());
    KeywordsAnalyzerUtil.replaceKeywords(builder, span, "block");
  }

  private void upgradeTypeisExpression(TransformationBuilder builder, ITypeIsExpression element) {
    // The keyword is looked for only in the text between the left and right operands.
    Span between = GosuSpans.between(element.getLHS(), element.getRHS());
    KeywordsAnalyzerUtil.replaceKeywords(builder, between, "typeis");
  }

  private void upgradeBinaryExpression(TransformationBuilder builder, IParsedElement expression, String... keywords) {
    // Every operator span that GosuSpans reports for the expression is checked against the same
    // keyword list.
    for (Span operator : GosuSpans.operators(expression)) {
      KeywordsAnalyzerUtil.replaceKeywords(builder, operator, keywords);
    }
  }

  private void upgradeDelegateStatement(TransformationBuilder builder, IVarStatement statement) {
    // Modifier keywords lie between the modifier list span and the variable name. "represents" is
    // then handled up to the last child of the statement's location.
    Span annotations = ReleaseTraits.Instance.get().getModifierListSpan(statement);
    Span nameSpan = getVarNameSpan(statement, builder);
    KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.between(annotations, nameSpan), VAR_DECLARATION_KEYWORDS);
    KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, statement,
        statement.getLocation().getLastChild().getParsedElement(), "represents");
  }

  private void upgradeWhereClauseExistsExpression(TransformationBuilder builder, IWhereClauseExistsExpression element) {
    // The keywords are handled in source order, with each later search anchored on the part before
    // it: "exists" left of the element, "in" before the in-expression, "where" after it.
    KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "exists");
    KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, element, element.getInExpression(), "in");
    KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, element.getInExpression(), element.getWhereClauseExpression(), "where");
  }

  private void upgradeQueryExpression(TransformationBuilder builder, IQueryExpression element) {
    KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "find");
    KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, element, element.getInExpression(), "in");
    // A query may have no where clause; then only "find" and "in" are handled.
    if (element.getWhereClauseExpression() != null) {
      KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, element.getInExpression(), element.getWhereClauseExpression(), "where");
    }
  }

  private void upgradeNotExpression(TransformationBuilder builder, IUnaryNotPlusMinusExpression element) {
    // The same node type covers unary plus and minus, so only the not form is handled. The span
    // runs from the expression start to the operand start; for "NOT x" at offset 0 with the
    // operand at 4, it is [0,4).
    if (element.isNot()) {
      Span span = new Span(element.getLocation().getOffset(), element.getExpression().getLocation().getOffset());
      KeywordsAnalyzerUtil.replaceKeywords(builder, span, "not");
    }
  }

  private void upgradeNumericLiterals(TransformationBuilder builder, NumericLiteral element) {
    // Only primitive double literals whose value is NaN or infinite are checked, since only those
    // are spelled as words.
    if (element.getType().equals(IJavaType.pDOUBLE) && Double.isNaN(element.getValue().doubleValue())) {
      KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.span(element), "NaN");
    } else if (element.getType().equals(IJavaType.pDOUBLE) && Double.isInfinite(element.getValue().doubleValue())) {
      KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.span(element), "Infinity");
    }
  }

  private void upgradeSwitchStatement(TransformationBuilder builder, ISwitchStatement statement) {
    KeywordsAnalyzerUtil.replaceKeywordLeft(builder, statement, "switch");
    // prevElement chains the searches so each "case" is looked for after the previous case
    // expression rather than from the switch start.
    IParsedElement prevElement = statement;
    if (statement.getCases() != null) {
      for (ICaseClause caseClause : statement.getCases()) {
        KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, prevElement, caseClause.getExpression(), "case");
        prevElement = caseClause.getExpression();
      }
    }
    if (statement.getDefaultStatements() != null) {
      // With default statements present, "default" is looked for between the last case expression
      // and the first default statement. An empty list uses the overload that takes only the
      // statement. A null list means no default at all.
      if (statement.getDefaultStatements().size() > 0) {
        KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, prevElement, statement.getDefaultStatements().get(0), "default");
      } else {
        KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, statement, "default");
      }
    }
  }

  private void upgradeFunctionStatement(TransformationBuilder builder, IFunctionStatement statement) {
    // For constructors, the name span is rewritten to "construct" only when its text equals that
    // word ignoring case, so other constructor names stay untouched.
    if (statement.getDynamicFunctionSymbol().isConstructor()) {
      Span constructSpan = getFunctionNameSpan(statement, builder.getText());
      if (constructSpan.substringOf(builder.getText()).equalsIgnoreCase("construct")) {
        builder.startChange().transform(constructSpan, "construct").finish();
      }
    }
    Span annotations = ReleaseTraits.Instance.get().getModifierListSpan(statement);
    Span nameSpan = getFunctionNameSpan(statement, builder.getText());
    // Modifier keywords are looked for only between the modifier list and the function name.
    KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.between(annotations, nameSpan), FUNCTION_DECLARATION_KEYWORDS);
  }

  private void upgradeVarStatement(TransformationBuilder builder, IVarStatement statement) {
    // Three passes over one declaration: modifiers before the name, property keywords after the
    // type, then scope keywords after the name.
    Span annotations = ReleaseTraits.Instance.get().getModifierListSpan(statement);
    Span nameSpan = getVarNameSpan(statement, builder);
    KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.between(annotations, nameSpan), VAR_DECLARATION_KEYWORDS);
    upgradePropertyDeclarationKeywords(statement, builder);
    upgradeLifeTimeKeywords(statement, builder, nameSpan);
  }

  private void upgradeLifeTimeKeywords(IVarStatement statement, TransformationBuilder builder, Span nameSpan) {
    // Enum-typed vars are skipped entirely.
    if (statement.getType().isEnum()) {
      return;
    }
    Span untilSpan;
    // The scope keyword region ends at the type literal when one is written, otherwise at the
    // first "=" to the right of the name within the statement.
    if (statement.getTypeLiteral() != null) {
      untilSpan = GosuSpans.span(statement.getTypeLiteral());
    } else {
      untilSpan = GosuSpans.firstEntry(builder.getText(), GosuSpans.rightOf(nameSpan, GosuSpans.span(statement)), "=");
    }
    KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.between(nameSpan, untilSpan), FIELD_SCOPE_KEYWORDS);
  }

  private void upgradePropertyDeclarationKeywords(IVarStatement statement, TransformationBuilder builder) {
    // Only vars that declare a property have the "as readonly Name" part; the search runs between
    // the type literal and the property name span from the subclass.
    if (statement.hasProperty()) {
      Span propertyName = getPropertyNameSpan(statement, builder.getText());
      Span type = GosuSpans.span(statement.getTypeLiteral());
      KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.between(type, propertyName), PROPERTY_DECLARATION_KEYWORDS);
    }
  }

  private void upgradeIfStatement(TransformationBuilder builder, IfStatement statement) {
    KeywordsAnalyzerUtil.replaceKeywordLeft(builder, statement, "if");
    if (statement.getElseStatement() != null) {
      // Find location of the "else" keyword (it's between if-statement and else-statement after closing brace)
      Span thenSpan = GosuSpans.span(statement.getStatement());
      Span elseSpan = GosuSpans.span(statement.getElseStatement());
      // The gap between the then and else branches is first trimmed of whitespace, comments and
      // closing braces, then the first case-insensitive "else" in it is rewritten.
      Span elseKeyword = skipWhitespacesAndClosingBraces(builder.getText(), GosuSpans.between(thenSpan, elseSpan));
      Span span = GosuSpans.firstEntryInsensitive(builder.getText(), elseKeyword, "else");
      builder.startChange().transform(span, "else").finish();
    }
    // Both spellings, "except" and "unless", are accepted, searched in the statement text between
    // the then-branch and the except expression.
    if (statement.getExcept() != null) {
      Span span = GosuSpans.between(GosuSpans.span(statement.getStatement()), GosuSpans.span(statement.getExcept()));
      KeywordsAnalyzerUtil.replaceKeywords(builder, span, "except", "unless");
    }
  }

  /**
   * Repeatedly skips whitespace and comments, then drops one leading '}' and tries again. It stops
   * on an empty span or a non-brace character. Each pass moves the start forward by one, so the
   * loop ends. For "  } // c\n else", the result starts at 'e'.
   */
  private Span skipWhitespacesAndClosingBraces(String text, Span span) {
    for (; ; ) {
      span = GosuSpans.skipWhitespacesAndComments(text, span);
      if (span.getStart() == span.getEnd() || text.charAt(span.getStart()) != '}') {
        return span;
      }
      span = new Span(span.getStart() + 1, span.getEnd());
    }
  }

  private void upgradeDoWhileStatement(TransformationBuilder builder, IParsedElement element) {
    // "do" sits left of the element; "while" is looked for relative to the loop condition, which
    // follows the body.
    KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "do");
    IDoWhileStatement statement = (IDoWhileStatement) element;
    KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, statement, statement.getExpression(), "while");
  }

  private void upgradeForStatement(TransformationBuilder builder, ForEachStatement statement) {
    KeywordsAnalyzerUtil.replaceKeywordLeft(builder, statement, "for");
    // "for" and "in" are handled here; the index iterator part is delegated to the subclass, and
    // the optional "var" is handled last.
    KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, statement, statement.getInExpression(), "in");
    upgradeForStatementIndexIterator(builder, statement);
    upgradeForStatementVar(builder, statement);
  }

  /**
   * This method is responsible for checking case of the index iterator part of for statement.
   */
  protected abstract void upgradeForStatementIndexIterator(TransformationBuilder builder, ForEachStatement statement);

  private void upgradeForStatementVar(TransformationBuilder builder, IForEachStatement statement) {
    // "var" may only appear left of the loop identifier, within the statement's span.
    Span identifierSpan = getIdentifierSpan(statement, builder.getText());
    KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.leftOf(identifierSpan, GosuSpans.span(statement)), "var");
  }

  private void upgradeTryStatement(TransformationBuilder builder, IParsedElement element) {
    KeywordsAnalyzerUtil.replaceKeywordLeft(builder, element, "try");
    ITryCatchFinallyStatement statement = (ITryCatchFinallyStatement) element;
    // The subclass rewrites the catch clauses and returns the element after which "finally" is
    // searched.
    IParsedElement lastCatch = upgradeCatchStatements(builder, statement);
    if (statement.getFinallyStatement() != null) {
      KeywordsAnalyzerUtil.findLastKeywordAndReplace(builder, lastCatch, statement.getFinallyStatement(), "finally");
    }
  }

  private void upgradeClassStatement(TransformationBuilder builder, IClassStatement statement) {
    if (statement.getClassDeclaration() == null) {
      // Nothing past the declaration check can run without a declaration span, so the method
      // returns early.
      return; // It's possible to have class statement with a null class declaration
    }
    Span span = GosuSpans.span(statement);
    Span declaration = GosuSpans.span(statement.getClassDeclaration());
    // At first the extends/implements region is everything right of the declaration within the
    // class statement.
    Span extendsImplements = GosuSpans.rightOf(declaration, span);
    Span annotations = ReleaseTraits.Instance.get().getModifierListSpan(statement);
    KeywordsAnalyzerUtil.replaceKeywords(builder, GosuSpans.between(annotations, declaration), CLASS_DECLARATION_KEYWORDS);
    if (hasExplicitExtends(statement)) {
      KeywordsAnalyzerUtil.replaceKeywords(builder, extendsImplements, "extends");
      // After "extends" is handled, the region is moved right of the second location child, so the
      // "implements" search starts after the extends part.
      IParsedElement classNameLiteral = ((IParseTree) statement.getLocation().getChildren().get(1)).getParsedElement();
      extendsImplements = GosuSpans.rightOf(GosuSpans.span(classNameLiteral), span);
    }
    if (hasExplicitInterfaces(statement)) {
      KeywordsAnalyzerUtil.replaceKeywords(builder, extendsImplements, "implements");
    }
  }

  private boolean hasExplicitExtends(IClassStatement statement) {
    // Enums have a supertype without a written extends clause, so they are excluded.
    return statement.getGosuClass().getSupertype() != null && !statement.getGosuClass().isEnum();
  }

  private boolean hasExplicitInterfaces(IClassStatement statement) {
    // Only interfaces beyond the implicit count supplied by the subclass mean an implements clause
    // was written.
    return statement.getGosuClass().getInterfaces().size() > getImplicitInterfacesCount(statement);
  }

  protected static String functionName(IFunctionStatement statement) {
    String functionName = statement.getFunctionName();
    // A leading '@' is stripped only when more characters follow: "@Name" gives "Name", while "@"
    // stays "@".
    return functionName.length() > 1 && functionName.charAt(0) == '@' ? functionName.substring(1) : functionName;
  }

  protected Span getVarNameSpan(IVarStatement statement, TransformationBuilder builder) {
    // The last occurrence of the symbol name inside the declaration span is taken, so an earlier
    // match of the same text in front of it is not picked.
    Span span = GosuUtil.getDeclarationSpan(statement);
    String symbolName = statement.getSymbol().getName();
    return GosuSpans.lastEntry(builder.getText(), span, symbolName);
  }

  /**
   * Number of interfaces a class has without declaring them, used by hasExplicitInterfaces.
   */
  protected abstract int getImplicitInterfacesCount(IClassStatement statement);

  protected abstract Span getFunctionNameSpan(IFunctionStatement statement, String text);

  protected abstract Span getPropertyNameSpan(IVarStatement statement, String text);

  protected abstract Span getIdentifierSpan(IForEachStatement statement, String text);

  /**
   * Must return the element after which the "finally" keyword is searched.
   */
  protected abstract IParsedElement upgradeCatchStatements(TransformationBuilder builder, ITryCatchFinallyStatement statement);

}
