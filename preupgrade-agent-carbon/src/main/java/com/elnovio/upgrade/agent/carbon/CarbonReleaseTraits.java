/*
 * Answers platform-specific questions for the upgrade agent: query detection and query types,
 * uses-statement placement, source spans, method parameter types and module roots. Query detection
 * accepts a query expression itself, or an argument of a method whose annotations name the query
 * column parser as validator. Spans are derived from parse-tree offsets and extents. Several
 * answers are fixed: false, empty, a no-op, or an exception for the logger base type. One PCF
 * traits object and one parser traits object are created per instance and handed out by the
 * getters.
 */
package com.elnovio.upgrade.agent.carbon;

import com.elnovio.commons.entity.type2.IQueryType;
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
import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.ICollectionInitializerExpression;
import gw.lang.parser.expressions.IQueryExpression;
import gw.lang.parser.statements.IClassFileStatement;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.MethodCallValidator;
import gw.lang.reflect.TypeSystem;
import gw.xml.xsd.typeloader.XSDTypeLoaderBase;

import java.beans.MethodDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarbonReleaseTraits implements ReleaseTraits {
  /**
   * Created once per instance and returned by the getters, so every caller of the same traits
   * object shares these instances.
   */
  private final PCFTraits _pcfTraits = new CarbonPCFTraits();
  private final ProgramParserTraits _programParserTraits = new CarbonProgramParserTraits();

  public File getModuleRoot(String moduleName) {
    return ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName);
  }

  public boolean isFeatureLiteralReference(IParsedElement parsedElement) {
    return false;
  }

  public boolean isQueryExpression(IParsedElement parsedElement) {
    if (parsedElement instanceof IQueryExpression) {
      return true;
    }
    if (parsedElement != null && parsedElement.getParent() instanceof BeanMethodCallExpression) {
      final BeanMethodCallExpression methodCall = (BeanMethodCallExpression) parsedElement.getParent();
      // The receiver of the call is excluded; only its other children, such as arguments, can
      // count as queries through the annotation check.
      if (parsedElement != methodCall.getRootExpression()) {
        final IMethodInfo methodDescriptor = methodCall.getMethodDescriptor();
        // With no resolved method descriptor there are no annotations to inspect, so the element
        // is not treated as a query.
        if (methodDescriptor == null) {
          return false;
        }
        for (List<IAnnotationInfo> list : methodDescriptor.getAnnotations().values()) {
          for (IAnnotationInfo annotationInfo : list) {
            // Every annotation in every list is checked, and the first one that is a
            // MethodCallValidator naming QueryColumnParser ends the search with true.
            if (TypeSystem.get(MethodCallValidator.class).isAssignableFrom(annotationInfo.getType())) {
              MethodCallValidator annotation = (MethodCallValidator) annotationInfo.getValue();
              if ("gw.api.database.QueryColumnParser".equals(annotation.validatorClass())) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  public IType getQueryEntityType(IType type) {
    return type instanceof IQueryType ? ((IQueryType) type).getEntityType() : null;
  }

  public boolean isDowncastingQueryBeanResultToQueryCoercion(IType toType, IType fromType) {
    // Applies only when a non-query value that is assignable to IQueryBeanResult is coerced to a
    // query type; the result is then the negation of GosuUtil's check against the query's entity
    // type.
    if (toType instanceof IQueryType && !(fromType instanceof IQueryType) && TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(fromType)) {
      IType queryEntityType = getQueryEntityType(toType);
      return !GosuUtil.isQueryBeanResultOfEntity(queryEntityType, fromType);
    }
    return false;
  }

  public IType getSearchPanelResultsType(SearchPanelWidgetConfig searchConfig) {
    // The wrapped results type is unwrapped with get() and cast, so a value that is not an IType
    // fails with ClassCastException.
    return (IType) searchConfig.getSearchResultsType().get();
  }

  public boolean isWrongUsesStatementLocation(IUsesStatement parsedElement) {
    // A uses statement counts as misplaced when its parse tree has no parent, or when the parent's
    // element is not a class-file statement.
    return parsedElement.getLocation().getParent() == null || !(parsedElement.getLocation().getParent().getParsedElement() instanceof IClassFileStatement);
  }

  public IType getPersistentKeyType() {
    return TypeSystem.getByFullName("com.elnovio.commons.entity.Key");
  }

  public IQueryExpression getQuerySubExpression(IExpression rhs) {
    return rhs instanceof IQueryExpression ? (IQueryExpression) rhs : null;
  }

  public void collectGxTypeMapping(Map<IType, String> typeMap) {
  }

  public Span getModifierListSpan(IParsedElement parsedElement) {
    // The span starts at the element's offset and ends just past the last leading annotation
    // child. With no leading annotations, start equals end and the span is empty.
    int start = parsedElement.getLocation().getOffset();
    int end = start;
    for (IParseTree parseTree : parsedElement.getLocation().getChildren()) {
      // the span covers the leading annotations only
      if (GosuUtil.isAnnotationExpression(parseTree.getParsedElement())) {
        // getExtent() is used as the last covered offset, so adding 1 gives an exclusive end.
        // Example: offset 10 and annotation extents 24 and 40 give the span 10 to 41.
        end = Math.max(end, parseTree.getExtent() + 1);
      } else {
        break;
      }
    }
    return new Span(start, end);  }

  public PCFTraits getPCFTraits() {
    return _pcfTraits;
  }

  public ProgramParserTraits getProgramParserTraits() {
    return _programParserTraits;
  }

  @Override
  public List<String> getParameterTypes(IBeanMethodCallExpression expression) {
    // Parameter types are read only for JavaMethodInfo descriptors; any other method info yields
    // an empty list.
    final IMethodInfo info = expression.getMethodDescriptor();
    final List<String> result = new ArrayList<String>();
    if (info instanceof JavaMethodInfo) {
      // Reads the private "_md" field reflectively as a MethodDescriptor and renders each
      // parameter class of the underlying Java method.
      for (Class<?> aClass : Reflection.readField(info, "_md", MethodDescriptor.class).getMethod().getParameterTypes()) {
        result.add( renderType(aClass) );
      }
    }    
    return result;
  }

  public List<IParseTree> getMethodCallChildren(IBeanMethodCallExpression expression) {
    // The children are copied into a new list, so changes to the result do not touch the list
    // returned by getChildren().
    return new ArrayList<IParseTree>(expression.getLocation().getChildren());
  }

  public BeanMethodCallExpression getMethodCallForArgument(IParsedElement element) {
    // Returns null when the element's parent is not a bean method call.
    return element.getParent() instanceof BeanMethodCallExpression ? ((BeanMethodCallExpression) element.getParent()) : null;
  }

  /**
   * Renders an array class as its element class name followed by one "[]" per dimension. Example:
   * String[][] loops twice to give "[][]", then the name is inserted in front to give
   * "java.lang.String[][]".
   */
  private String renderType(Class<?> classInfo) {
    StringBuilder builder = new StringBuilder();
    while (classInfo.isArray()) {
      builder.append("[]");
      classInfo = classInfo.getComponentType();
    }
    builder.insert(0, classInfo.getName());
    return builder.toString();
  }

  public IParsedElement getParsedElementFromExpression(ISymbolTable symbolTable, GosuExpression expr) throws ParseResultsException {
    return expr.getOrCompileGetExpression(symbolTable);
  }

  public Span getCollectionInitializerSpan(ICollectionInitializerExpression expression) {
    // The span covers the parent of the initializer's parse tree rather than the initializer
    // itself. A missing parent makes this chain throw NullPointerException.
    return GosuSpans.span(expression.getLocation().getParent().getParsedElement());
  }

  public boolean isExceptExpressionIgnored() {
    return false;
  }

  public IType getLoggerCategoryBaseType() {
    // Callers must not ask for a logger base type on this platform; the call always throws.
    throw new UnsupportedOperationException("Getting logger base operations is not supported for Carbon.");
  }

  public IType[] getLoggerFactories() {
    // No logger factories exist on this platform, so an empty array is returned rather than null.
    return new IType[0];
  }

  public boolean isPartOfClassDeclarationStatement(IParsedElement parsedElement) {
    return parsedElement.getParent() instanceof IClassStatement;
  }

  public boolean namespaceIsLoadedFromXmlSchema(String namespace) {
    // A namespace counts as loaded from an XML schema when the XSD type loaders return a non-null
    // schema for it.
    return XSDTypeLoaderBase.getSchemaFromXSDTypeLoaders(namespace) != null;
  }
}
