/*
 * Contract for behaviour that differs between Gosu platform releases. It covers parsing details
 * such as modifier-list and collection-initializer spans, query and logger types, PCF and
 * program-parser traits, and checks on uses statements and XML schema namespaces. One
 * implementation is installed through the nested Instance holder. GosuUtil and PCFUtil read it
 * with Instance.get() at call time, so set must run before any such caller.
 */
package com.elnovio.upgrade.agent.gosu;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.web.search.SearchPanelWidgetConfig;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.pcf.PCFTraits;
import com.elnovio.upgrade.common.text.Span;

import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.ICollectionInitializerExpression;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.reflect.IType;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface ReleaseTraits {

  public File getModuleRoot(String module);

  boolean isFeatureLiteralReference(IParsedElement expression);

  boolean isQueryExpression(IParsedElement expr);

  IType getQueryEntityType(IType type);

  boolean isDowncastingQueryBeanResultToQueryCoercion(IType expectedType, IType targetType);

  /**
   * GosuUtil uses this span to find the first child of a declaration that lies past its modifiers.
   */
  Span getModifierListSpan(IParsedElement element);

  IParsedElement getParsedElementFromExpression(ISymbolTable symtable, GosuExpression gosuExpression) throws ParseResultsException;

  IType getSearchPanelResultsType(SearchPanelWidgetConfig widgetConfig);

  boolean isWrongUsesStatementLocation(IUsesStatement use);

  IType getPersistentKeyType();

  IExpression getQuerySubExpression(IExpression expr);

  void collectGxTypeMapping(Map<IType, String> map);

  PCFTraits getPCFTraits();

  ProgramParserTraits getProgramParserTraits();

  List<String> getParameterTypes(IBeanMethodCallExpression ex);

  List<IParseTree> getMethodCallChildren(IBeanMethodCallExpression ex);

  BeanMethodCallExpression getMethodCallForArgument(IParsedElement ex);

  Span getCollectionInitializerSpan(ICollectionInitializerExpression expr);

  boolean isExceptExpressionIgnored();

  IType getLoggerCategoryBaseType();

  IType[] getLoggerFactories();

  boolean isPartOfClassDeclarationStatement(IParsedElement element);

  boolean namespaceIsLoadedFromXmlSchema(String namespace);

  /**
   * Holder for trait implementation for the current GOSU version.
   */
  class Instance {
    /**
     * Null until set is called. The field is static, so a later set replaces the implementation
     * for every caller at once.
     */
    private static ReleaseTraits _instance = null;

    public static ReleaseTraits get() {
      return _instance;
    }

    public static void set(ReleaseTraits instance) {
      _instance = instance;
    }
  }
}
