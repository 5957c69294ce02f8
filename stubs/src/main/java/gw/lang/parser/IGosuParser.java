// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser;

import gw.lang.parser.expressions.IProgram;
import gw.lang.reflect.IType;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import java.util.List;
import gw.lang.parser.exceptions.ParseResultsException;

public interface IGosuParser {
  IType NULL_TYPE = gw.internal.gosu.parser.JavaType.get(Void.class);
  List<IParseTree> getLocations();
  ISourceCodeTokenizer getTokenizer();
  IExpression parseExpOrProgram(IType expectedType, boolean isolatedScope) throws ParseResultsException;
  void parseParameterDeclarationList(IParsedElement element, boolean isStatic, List<IType> inferredArgumentTypes);
  IProgram parseProgram(IScriptPartId partId, boolean isolatedScope, IType expectedType) throws ParseResultsException;
  IStatement parseStatements(IScriptPartId partId) throws ParseResultsException;
  ITypeLiteralExpression parseTypeLiteral(IScriptPartId partId) throws ParseResultsException;
  void setCaptureSymbolsForEval(boolean captureSymbolsForEval);
  void setEditorParser(boolean editorParser);
  void setWarnOnCaseIssue(boolean warnOnCaseIssue);
  void setTypeUsesMap(ITypeUsesMap typeUsesMap);
}
