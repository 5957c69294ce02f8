/*
 * Answers the release-specific questions that the agent's Gosu and PCF analysis asks about parsed
 * elements, query types, source spans, logger types and XML schema namespaces. One PCF traits
 * object and one program parser traits object are created per instance and returned by their
 * getters. Three schema type loaders are fetched from TypeSystem once, when the object is built.
 * Some answers read private fields of Gosu parser classes through Reflection, so they depend on
 * those field names.
 */
package com.elnovio.upgrade.agent.diamond;

import com.google.common.base.Strings;
import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.commons.system.gx.GXTypeLoader;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.GosuParsedElementExecutableFragment;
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
import gw.internal.gosu.parser.expressions.EvalExpression;
import gw.internal.gosu.parser.expressions.TypeAsExpression;
import gw.internal.xml.ws.typeprovider.WsdlTypeLoader;
import gw.internal.xml.xsd.typeprovider.XmlSchemaResourceTypeLoader;
import gw.internal.xml.xsd.typeprovider.XmlSchemaResourceTypeLoaderBase;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.IUsageSiteValidatorReference;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.ICollectionInitializerExpression;
import gw.lang.parser.expressions.IFeatureLiteralExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IQueryExpression;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.parser.statements.IUsesStatementList;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.IJavaClassMethod;
import gw.lang.reflect.java.IJavaMethodDescriptor;
import gw.xml.BinaryData;
import gw.xml.date.XmlDate;
import gw.xml.date.XmlDateTime;
import gw.xml.date.XmlDay;
import gw.xml.date.XmlDuration;
import gw.xml.date.XmlMonth;
import gw.xml.date.XmlMonthDay;
import gw.xml.date.XmlTime;
import gw.xml.date.XmlYear;
import gw.xml.date.XmlYearMonth;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiamondReleaseTraits implements ReleaseTraits {
  /**
   * Created once per instance, so getPCFTraits and getProgramParserTraits return the same objects
   * on every call.
   */
  private final PCFTraits _pcfTraits = new DiamondPCFTraits();
  private final ProgramParserTraits _programParserTraits = new DiamondProgramParserTraits();

  /**
   * Resolved from TypeSystem once, at construction; namespaceIsLoadedFromXmlSchema checks them in
   * this order.
   */
  private final XmlSchemaResourceTypeLoaderBase[] _schemaResourceTypeLoaderBases = new XmlSchemaResourceTypeLoaderBase[]{
      TypeSystem.getTypeLoader(GXTypeLoader.class),
      TypeSystem.getTypeLoader(WsdlTypeLoader.class),
      TypeSystem.getTypeLoader(XmlSchemaResourceTypeLoader.class)};

  @Override
  public File getModuleRoot(String moduleName) {
    return ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName);
  }

  @Override
  public boolean isFeatureLiteralReference(IParsedElement parsed) {
    // Only the direct parent is checked, so an implicit type-as nested deeper inside a feature
    // literal gives false.
    return parsed instanceof IImplicitTypeAsExpression && parsed.getParent() instanceof IFeatureLiteralExpression;
  }

  @Override
  public boolean isQueryExpression(IParsedElement expressionPart) {
    // Yields true only for a child of a bean method call whose method carries an annotation
    // assignable to IUsageSiteValidatorReference. A null element, any other parent, the call's
    // root expression, a missing descriptor or missing annotations all give false.
    if (expressionPart != null && expressionPart.getParent() instanceof BeanMethodCallExpression) {
      BeanMethodCallExpression methodCall = (BeanMethodCallExpression) expressionPart.getParent();
      // The call's root expression itself is excluded; only its other children can qualify.
      if (expressionPart != methodCall.getRootExpression()) {
        IMethodInfo md = methodCall.getMethodDescriptor();
        if (md == null) {
          return false;
        }
        List<IAnnotationInfo> annotationInfos = md.getAnnotations();
        if (annotationInfos == null) {
          return false;
        }
        // The first matching annotation ends the scan with true.
        for (IAnnotationInfo info : annotationInfos) {
          if (TypeSystem.get(IUsageSiteValidatorReference.class).isAssignableFrom(info.getType())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public IType getQueryEntityType(IType queryType) {
    // Any type that is not an IQueryType yields null, so callers must handle null.
    return queryType instanceof IQueryType ? ((IQueryType) queryType).getEntityType() : null;
  }

  @Override
  public boolean isDowncastingQueryBeanResultToQueryCoercion(IType variableType, IType expressionValueType) {
    // Applies only when the variable is a query type, the value is not, and the value is
    // assignable to IQueryBeanResult. It then reports true unless GosuUtil confirms that the value
    // is a bean result of the query's entity.
    if (variableType instanceof IQueryType
        && !(expressionValueType instanceof IQueryType)
        && TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(expressionValueType)) {
      IType entityType = getQueryEntityType(variableType);
      return !GosuUtil.isQueryBeanResultOfEntity(entityType, expressionValueType);
    }
    return false;
  }

  @Override
  public IType getSearchPanelResultsType(SearchPanelWidgetConfig searchPanelWidgetConfig) {
    return searchPanelWidgetConfig.getSearchResultsType();
  }

  @Override
  public boolean isWrongUsesStatementLocation(IUsesStatement usesStatement) {
    // True when the uses statement has no parent parse tree, or when that parent's element is
    // anything other than a uses-statement list.
    return usesStatement.getLocation().getParent() == null || !(usesStatement.getLocation().getParent().getParsedElement() instanceof IUsesStatementList);
  }

  @Override
  public Span getModifierListSpan(IParsedElement parsedElement) {
    // The span starts at the element's offset and grows over leading annotation children, stopping
    // at the first child that is not one. For example, offset 10 with a first annotation whose
    // extent is 24 gives Span(10, 25). With no leading annotation the result is the empty Span(10,
    // 10).
    int start = parsedElement.getLocation().getOffset();
    int end = start;
    for (IParseTree tree : parsedElement.getLocation().getChildren()) {
      if (GosuUtil.isAnnotationExpression(tree.getParsedElement())) {
        // The extent is taken as the last covered offset, so adding one makes end exclusive;
        // Math.max stops end from moving backwards.
        end = Math.max(end, tree.getExtent() + 1);
      }
      else {
        break;
      }
    }
    return new Span(start, end);
  }

  @Override
  public IType getPersistentKeyType() {
    // Looked up by full name on every call rather than cached.
    return TypeSystem.getByFullName("com.elnovio.commons.entity.Key");
  }

  @Override
  public IQueryExpression getQuerySubExpression(IExpression rhs) {
    // Unwraps a whole chain of type-as casts, so (x as A) as B reduces to x before the eval check.
    while (rhs instanceof TypeAsExpression) {
      rhs = ((TypeAsExpression) rhs).getLHS();
    }
    if (rhs instanceof EvalExpression) {
      // Reads the private parsedExpressionCopy field; only an IQueryExpression found there is
      // returned, and anything else falls through to null.
      IExpression res = Reflection.readField(rhs, "parsedExpressionCopy", IExpression.class);
      if (res instanceof IQueryExpression) {
        return (IQueryExpression) res;
      }
    }
    return null;
  }

  @Override
  public void collectGxTypeMapping(Map<IType, String> globalResourcesTypeMapping) {
    // Adds ten entries mapping the Gosu XML date, time, duration and binary types to XML Schema
    // type names; put replaces any entry already present for the same type.
    globalResourcesTypeMapping.put(TypeSystem.get(XmlDate.class), "date");
    globalResourcesTypeMapping.put(TypeSystem.get(XmlDateTime.class), "dateTime");
    globalResourcesTypeMapping.put(TypeSystem.get(XmlTime.class), "time");
    globalResourcesTypeMapping.put(TypeSystem.get(XmlYearMonth.class), "gYearMonth");
    globalResourcesTypeMapping.put(TypeSystem.get(XmlYear.class), "gYear");
    globalResourcesTypeMapping.put(TypeSystem.get(XmlMonthDay.class), "gMonthDay");
    globalResourcesTypeMapping.put(TypeSystem.get(XmlDay.class), "gDay");
    globalResourcesTypeMapping.put(TypeSystem.get(XmlMonth.class), "gMonth");
    globalResourcesTypeMapping.put(TypeSystem.get(XmlDuration.class), "duration");
    globalResourcesTypeMapping.put(TypeSystem.get(BinaryData.class), "base64Binary");
  }

  @Override
  public PCFTraits getPCFTraits() {
    return _pcfTraits;
  }

  @Override
  public ProgramParserTraits getProgramParserTraits() {
    return _programParserTraits;
  }

  @Override
  public List<String> getParameterTypes(IBeanMethodCallExpression methodCall) {
    IMethodInfo methodInfo = methodCall.getMethodDescriptor();
    List<String> result = new ArrayList<String>();
    // Only Java-backed method infos produce parameter types; any other kind yields an empty list.
    if (methodInfo instanceof JavaMethodInfo) {
      IJavaClassMethod jcm =
          Reflection.readField(methodInfo, "_md", IJavaMethodDescriptor.class).getMethod();
      for (IJavaClassInfo javaType : jcm.getParameterTypes()) {
        result.add(renderType(javaType));
      }
    }
    return result;
  }

  @Override
  public List<IParseTree> getMethodCallChildren(IBeanMethodCallExpression expression) {
    // A new list is returned, so callers can modify it without changing the parse tree's own child
    // list.
    return new ArrayList<IParseTree>(expression.getLocation().getChildren());
  }

  @Override
  public BeanMethodCallExpression getMethodCallForArgument(IParsedElement argument) {
    // Only the direct parent is checked; any other parent gives null.
    return argument.getParent() instanceof BeanMethodCallExpression
        ? (BeanMethodCallExpression) argument.getParent() : null;
  }

  private String renderType(IJavaClassInfo javaType) {
    // Peels off array dimensions while counting them, then appends one "[]" per dimension. For
    // example, a two-dimensional array renders as its component type's name followed by "[][]".
    int count = 0;
    while (javaType.isArray()) {
      count++;
      javaType = javaType.getComponentType();
    }
    return javaType.getName() + Strings.repeat("[]", count);

  }

  @Override
  public IParsedElement getParsedElementFromExpression(ISymbolTable symbolTable, GosuExpression expr) throws ParseResultsException {
    // The cast expects the compiled fragment to be a GosuParsedElementExecutableFragment; any
    // other fragment type throws ClassCastException.
    GosuParsedElementExecutableFragment fragment = (GosuParsedElementExecutableFragment)expr.getOrCompileGetExpression(symbolTable);
    return fragment.getRootParsedElement();
  }

  @Override
  public Span getCollectionInitializerSpan(ICollectionInitializerExpression collectionInitializer) {
    // The span is taken from the parent parse tree's element, not from the initializer's own
    // location.
    return GosuSpans.span(collectionInitializer.getLocation().getParent().getParsedElement());
  }

  @Override
  public boolean isExceptExpressionIgnored() {
    // Always true here, so callers skip except expressions.
    return true;
  }

  @Override
  public IType getLoggerCategoryBaseType() {
    return TypeSystem.getByFullName("com.elnovio.logging.LoggerCategoryBase");
  }

  @Override
  public IType[] getLoggerFactories() {
    // Both logger factory types are returned, looked up by full name on each call, in this order.
    return new IType[]{
        TypeSystem.getByFullName("gw.api.system.logging.LoggerFactory"),
        TypeSystem.getByFullName("com.elnovio.logging.LoggerFactory")
    };
  }

  @Override
  public boolean isPartOfClassDeclarationStatement(IParsedElement parent) {
    // Only the direct parent is tested for being a class statement.
    return parent.getParent() instanceof IClassStatement;
  }

  @Override
  public boolean namespaceIsLoadedFromXmlSchema(String namespace) {
    // Returns true as soon as any cached loader has a schema for the namespace, and false when
    // none does.
    for (XmlSchemaResourceTypeLoaderBase typeLoader : _schemaResourceTypeLoaderBases) {
      if (typeLoader.getSchemaForNamespace(namespace) != null) {
        return true;
      }
    }
    return false;
  }
}
