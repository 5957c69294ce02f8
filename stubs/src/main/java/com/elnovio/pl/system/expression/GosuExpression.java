// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.expression;

import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IProgram;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.parser.exceptions.ParseResultsException;

public class GosuExpression {
  private final String _expressionString;
  private ISymbolTable _defaultSymbolTable;
  public GosuExpression(String expressionString) { _expressionString = expressionString; }
  public GosuExpression(String expressionString, ISymbolTable defaultSymbolTable) { _expressionString = expressionString; _defaultSymbolTable = defaultSymbolTable; }
  public String getExpressionString() { return _expressionString; }
  public GosuParsedElementExecutableFragment getOrCompileGetExpression(ISymbolTable symbolTable) throws ParseResultsException { return new GosuParsedElementExecutableFragment(GosuParserFactory.createParser(_expressionString, symbolTable).parseExpOrProgram(null, false)); }
  public static IType getExpressionType(IProgram program) { IExpression expression = program.getExpression(); return expression == null ? null : expression.getType(); }
}
