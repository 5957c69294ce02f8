/*
 * Gives the Ferrite release's answers to the questions the upgrade agent asks through
 * ReleaseTraits: how to recognize feature-literal and query-type expressions, where modifier lists
 * and collection initializers sit in the source, how method-call arguments are laid out, and which
 * types stand for keys and logger categories. Several features are switched off: isQueryExpression
 * always returns false, no GX mapping or logger factories are supplied, the PCF traits are null,
 * and getQuerySubExpression throws. One parser-traits instance is created and returned on every
 * call.
 */
package com.elnovio.upgrade.agent.ferrite;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.web.search.SearchPanelWidgetConfig;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.agent.pcf.PCFTraits;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.Span;

import gw.api.database.IQueryBeanResult;
import gw.internal.gosu.parser.JavaMethodInfo;
import gw.internal.gosu.parser.MethodDescriptorJavaMethodDescriptor;
import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IArgumentListClause;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.ICollectionInitializerExpression;
import gw.lang.parser.expressions.IFeatureLiteralExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IModifierListClause;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.parser.statements.IUsesStatementList;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FerriteReleaseTraits implements ReleaseTraits {
  private final PCFTraits _pcfTraits = null;

  private final ProgramParserTraits _programParserTraits = new FerriteProgramParserTraits();

  public File getModuleRoot(String moduleName) {
    return ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName);
  }

  /**
   * True only for an implicit "as" expression whose parent is an argument list and whose
   * grandparent is a feature literal expression.
   */
  public boolean isFeatureLiteralReference(IParsedElement parsedElement) {
    return parsedElement instanceof IImplicitTypeAsExpression && parsedElement.getParent() instanceof IArgumentListClause && parsedElement.getParent().getParent() instanceof IFeatureLiteralExpression;
  }

  public boolean isQueryExpression(IParsedElement parsedElement) {
    return false;
  }

  /**
   * Query types are matched by name alone. For example, "entity.FooQuery" yields "entity.Foo",
   * looked up in the same module, or null if that name is not valid. A type outside the entity
   * namespace, or one not ending in "Query", yields null.
   */
  public IType getQueryEntityType(IType type) {
    String name = type.getName();
    if("entity".equals(type.getNamespace()) && name.endsWith("Query")) {
      String entityTypeName = name.substring(0, name.length() - "Query".length());
      return TypeSystem.getByFullNameIfValid(entityTypeName, type.getTypeLoader().getModule());
    }
    return null;
  }

  public boolean isDowncastingQueryBeanResultToQueryCoercion(IType toType, IType fromType) {
    // True only when the target is a query type, the source is not, the source is an
    // IQueryBeanResult, and the source is not a bean result of the query's own entity.
    if(isQueryType(toType) && !isQueryType(fromType) && TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(fromType)) {
      IType queryEntityType = getQueryEntityType(toType);
      return !GosuUtil.isQueryBeanResultOfEntity(queryEntityType, fromType);
    }
    return false;
  }

  private boolean isQueryType(IType type) {
    return getQueryEntityType(type) != null;
  }

  public IType getSearchPanelResultsType(SearchPanelWidgetConfig searchConfig) {
    return searchConfig.getSearchResultsType();
  }

  public boolean isWrongUsesStatementLocation(IUsesStatement parsedElement) {
    // A uses statement counts as misplaced when its parse tree has no parent or when the parent's
    // element is not a uses statement list.
    return parsedElement.getLocation().getParent() == null || !(parsedElement.getLocation().getParent().getParsedElement() instanceof IUsesStatementList);
  }

  public IType getPersistentKeyType() {
    return TypeSystem.getByFullName("gw.pl.persistence.core.Key");
  }

  public IExpression getQuerySubExpression(IExpression rhs) {
    throw new UnsupportedOperationException();
  }

  public void collectGxTypeMapping(Map<IType, String> typeMap) {
    //empty
  }

  /**
   * Returns the span of the first modifier list child. Without one, it returns an empty span at
   * the element's start offset, so inserted modifiers land before the element.
   */
  public Span getModifierListSpan(IParsedElement parsedElement) {
    for(IParseTree tree : parsedElement.getLocation().getChildren()) {
      if(tree.getParsedElement() instanceof IModifierListClause) {
        return GosuSpans.span(tree.getParsedElement());
      }
    }
    int start = parsedElement.getLocation().getOffset();
    return new Span(start, start);
  }

  public PCFTraits getPCFTraits() {
    return _pcfTraits;
  }

  public ProgramParserTraits getProgramParserTraits() {
    return _programParserTraits;
  }

  /**
   * Parameter type names come from the Java method descriptor, read from the "_md" field of
   * JavaMethodInfo by reflection. Any other kind of method info gives an empty list.
   */
  public List<String> getParameterTypes(final IBeanMethodCallExpression expression) {
    IMethodInfo info = expression.getMethodDescriptor();
    final List<String> result = new ArrayList<String>();
    if(info instanceof JavaMethodInfo) {
      MethodDescriptorJavaMethodDescriptor methodDescriptorJavaMethodDescriptor = Reflection.readField(info, "_md", MethodDescriptorJavaMethodDescriptor.class);
      for(IJavaClassInfo javaType : methodDescriptorJavaMethodDescriptor.getMethod().getParameterTypes()) {
        result.add(javaType.getName());
      }
    }
    return result;
  }

  /**
   * Copies the call's children and replaces each argument list clause, in place, with its argument
   * children. For example, [target, args(a, b)] becomes [target, a, b]. The inner i++ moves the
   * index past the inserted arguments.
   */
  public List<IParseTree> getMethodCallChildren(IBeanMethodCallExpression expression) {
    List<IParseTree> children = new ArrayList<IParseTree>(expression.getLocation().getChildren());
    for(int i = 0; i < children.size(); i++) {
      final IParseTree child = children.get(i);
      if(child.getParsedElement() instanceof IArgumentListClause) {
        children.remove(i);
        for(IParseTree argExpr : child.getChildren()) {
          children.add(i++, argExpr);
        }
      }
    }
    return children;
  }

  /**
   * Returns the enclosing bean method call only when the element sits directly in that call's
   * argument list; otherwise it returns null.
   */
  public BeanMethodCallExpression getMethodCallForArgument(final IParsedElement element) {
    return element.getParent() instanceof IArgumentListClause && (element.getParent().getParent() instanceof BeanMethodCallExpression) ? ((BeanMethodCallExpression) element.getParent().getParent()) : null;
  }

  public IParsedElement getParsedElementFromExpression(ISymbolTable symbolTable, GosuExpression expr) throws ParseResultsException {
    return expr.getOrCompileGetExpression(symbolTable).getParsedElement();
  }

  /**
   * The whole initializer expression's span is used, so a prefix such as "new T" lands directly
   * before its opening brace.
   */
  public Span getCollectionInitializerSpan(final ICollectionInitializerExpression expression) {
    return GosuSpans.span(expression);
  }

  public boolean isExceptExpressionIgnored() {
    return true;
  }

  public IType getLoggerCategoryBaseType() {
    return TypeSystem.getByFullName("com.elnovio.pl.LoggerCategoryBase");
  }
  
  @Override
  public IType[] getLoggerFactories() {
    return new IType[0];
  }
  
  @Override
  public boolean isPartOfClassDeclarationStatement(IParsedElement parsedElement) {
    return false;
  }

  @Override
  public boolean namespaceIsLoadedFromXmlSchema(String namespace) {
    return false;
  }
}
