/*
 * Answers the release-specific questions that shared upgrade code asks through ReleaseTraits for
 * the Emerald release. It classifies Gosu parse-tree elements by their parents and by the
 * annotations of called methods. It maps types to names and elements to spans, and it reads two
 * private fields by name through Reflection. One PCF traits object, one parser traits object and
 * three XML schema type loaders are created or fetched when the instance is built. The getters
 * hand out these same instances, and namespaceIsLoadedFromXmlSchema queries each loader in turn.
 */
package com.elnovio.upgrade.agent.emerald;

import com.google.common.base.Strings;
import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.commons.system.gx.GXTypeLoader;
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
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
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
import gw.lang.parser.expressions.IArgumentListClause;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.ICollectionInitializerExpression;
import gw.lang.parser.expressions.IFeatureLiteralExpression;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IModifierListClause;
import gw.lang.parser.expressions.IQueryExpression;
import gw.lang.parser.statements.IInterfacesClause;
import gw.lang.parser.statements.ISuperTypeClause;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.parser.statements.IUsesStatementList;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.IJavaClassMethod;
import gw.lang.reflect.java.IJavaMethodDescriptor;
import gw.pl.currency.MonetaryAmount;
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

public class EmeraldReleaseTraits implements ReleaseTraits {

  private final PCFTraits _pcfTraits = new EmeraldPCFTraits();
  private final ProgramParserTraits _programParserTraits = new EmeraldProgramParserTraits();
  /**
   * The loaders are looked up once, when the instance is built. The cast goes through Object
   * because javac rejects a direct cast between unrelated declared class types.
   */
  private final XmlSchemaResourceTypeLoaderBase[] _schemaResourceTypeLoaderBases =
    new XmlSchemaResourceTypeLoaderBase[] {
      (XmlSchemaResourceTypeLoaderBase) (Object) TypeSystem.getTypeLoader(GXTypeLoader.class),
      (XmlSchemaResourceTypeLoaderBase) (Object) TypeSystem.getTypeLoader(WsdlTypeLoader.class),
      (XmlSchemaResourceTypeLoaderBase) (Object) TypeSystem.getTypeLoader(XmlSchemaResourceTypeLoader.class)
    };


  @Override
  public File getModuleRoot(String moduleName) {
    return ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName);
  }

  @Override
  public boolean isFeatureLiteralReference(IParsedElement element) {
    // True only for the chain element -> argument list -> feature literal. A null parent stops the
    // check at the failed instanceof, so getParent is never called on null.
    return element instanceof IImplicitTypeAsExpression
      && element.getParent() instanceof IArgumentListClause
      && element.getParent().getParent() instanceof IFeatureLiteralExpression;
  }

  @Override
  public boolean isQueryExpression(IParsedElement element) {
    // Only a non-root child of a bean method call can qualify; the root (the receiver) never
    // counts. The call's method must also carry an annotation assignable to
    // IUsageSiteValidatorReference.
    if (element != null && element.getParent() instanceof BeanMethodCallExpression) {
      BeanMethodCallExpression parent = (BeanMethodCallExpression) element.getParent();
      if (element != parent.getRootExpression()) {
        IMethodInfo methodInfo = parent.getMethodDescriptor();
        // A call with no resolved method cannot be checked, so it is treated as not a query.
        if (methodInfo == null)
          return false;
        for (IAnnotationInfo annotation : methodInfo.getAnnotations()) {
          IType annotationType = annotation.getType();
          if (TypeSystem.get(IUsageSiteValidatorReference.class).isAssignableFrom(annotationType)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public IType getQueryEntityType(IType type) {
    // Any non-query type, including null, gives null instead of throwing.
    return type instanceof IQueryType ? ((IQueryType) type).getEntityType() : null;
  }

  @Override
  public boolean isDowncastingQueryBeanResultToQueryCoercion(IType to, IType from) {
    // True only for one case. The target must be a query type and the source a query bean result
    // that is not itself a query type. GosuUtil must also report that the source is not a result
    // of the target's entity.
    if (to instanceof IQueryType) {
      if (!(from instanceof IQueryType) && TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(from)) {
        IType entityType = getQueryEntityType(to);
        return !GosuUtil.isQueryBeanResultOfEntity(entityType, from);
      }
    }
    return false;
  }

  @Override
  public IType getSearchPanelResultsType(SearchPanelWidgetConfig config) {
    return config.getSearchResultsType();
  }

  @Override
  public boolean isWrongUsesStatementLocation(IUsesStatement statement) {
    // A uses statement counts as misplaced when its parse tree has no parent, or when the parent's
    // element is not a uses-statement list.
    return statement.getLocation().getParent() == null ||
      !(statement.getLocation().getParent().getParsedElement() instanceof IUsesStatementList);
  }


  @Override
  public IType getPersistentKeyType() {
    return TypeSystem.getByFullName("gw.pl.persistence.core.Key");
  }

  @Override
  public IQueryExpression getQuerySubExpression(IExpression pathExpression) {
    // Strips any depth of nested type-as casts before the eval check, e.g. (q as A) as B leaves q.
    while (pathExpression instanceof TypeAsExpression) {
      pathExpression = ((TypeAsExpression) pathExpression).getLHS();
    }
    if (pathExpression instanceof EvalExpression) {
      // The query is taken from the eval expression's private parsedExpressionCopy field. Anything
      // there that is not an IQueryExpression, including null, yields null.
      Object obj = Reflection.readField(pathExpression, "parsedExpressionCopy", IExpression.class);
      if (obj instanceof IQueryExpression) {
        return (IQueryExpression) obj;
      }
    }
    return null;
  }

  @Override
  public void collectGxTypeMapping(Map<IType, String> map) {
    // Each XML date, time and duration type maps to the XSD built-in of the same name, and binary
    // data maps to base64Binary. The last three types all map to string. An existing entry for the
    // same type is overwritten.
    map.put(TypeSystem.get(XmlDate.class), "date");
    map.put(TypeSystem.get(XmlDateTime.class), "dateTime");
    map.put(TypeSystem.get(XmlTime.class), "time");
    map.put(TypeSystem.get(XmlYearMonth.class), "gYearMonth");
    map.put(TypeSystem.get(XmlYear.class), "gYear");
    map.put(TypeSystem.get(XmlMonthDay.class), "gMonthDay");
    map.put(TypeSystem.get(XmlDay.class), "gDay");
    map.put(TypeSystem.get(XmlMonth.class), "gMonth");
    map.put(TypeSystem.get(XmlDuration.class), "duration");
    map.put(TypeSystem.get(BinaryData.class), "base64Binary");
    map.put(TypeSystem.get(MonetaryAmount.class), "string");
    map.put(TypeSystem.get(SpatialPoint.class), "string");
    map.put(TypeSystem.get(SpatialPolygon.class), "string");
  }

  @Override
  public Span getModifierListSpan(IParsedElement element) {
    // Returns the span of the first direct child that holds a modifier list. With no such child it
    // returns an empty span at the element's start, e.g. offset 120 gives Span(120, 120).
    for (IParseTree child : element.getLocation().getChildren()) {
      if (child.getParsedElement() instanceof IModifierListClause) {
        return GosuSpans.span(child.getParsedElement());
      }
    }

    int offset = element.getLocation().getOffset();
    return new Span(offset, offset);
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
  public List<String> getParameterTypes(IBeanMethodCallExpression expression) {
    // Only JavaMethodInfo-backed methods yield names; any other descriptor, or none, gives an
    // empty list.
    IMethodInfo methodInfo = expression.getMethodDescriptor();
    List<String> result = new ArrayList<>();
    if (methodInfo instanceof JavaMethodInfo) {
      // The Java method is reached through JavaMethodInfo's private _md descriptor field.
      IJavaClassMethod method = Reflection.readField(methodInfo, "_md", IJavaMethodDescriptor.class).getMethod();
      for (IJavaClassInfo parameterType : method.getParameterTypes()) {
        result.add(renderType(parameterType));
      }
    }
    return result;
  }

  @Override
  public List<IParseTree> getMethodCallChildren(IBeanMethodCallExpression methodCall) {
    // we need to take the children of the methodCall and unwrap the arg list...
    List<IParseTree> children = new ArrayList<>(methodCall.getLocation().getChildren());
    // Works on a copy of the location's children. Each argument-list child is removed, and its own
    // children are inserted in order at its position, e.g. [receiver, args(a, b)] becomes
    // [receiver, a, b].
    for (int i = 0; i < children.size(); i++) {
      IParseTree parseTree = children.get(i);
      if (parseTree.getParsedElement() instanceof IArgumentListClause) {
        children.remove(i);
        for (IParseTree argExpr : parseTree.getChildren()) {
          children.add(i++, argExpr);
        }
      }
    }
    return children;
  }

  @Override
  public BeanMethodCallExpression getMethodCallForArgument(IParsedElement element) {
    // Returns the call only when the element sits directly inside that call's argument list; any
    // other position gives null.
    return (element.getParent() instanceof IArgumentListClause &&
      element.getParent().getParent() instanceof BeanMethodCallExpression) ?
      (BeanMethodCallExpression) element.getParent().getParent() : null;
  }

  private String renderType(IJavaClassInfo type) {
    // Counts array dimensions while descending to the innermost component, then appends one "[]"
    // per dimension, e.g. a two-dimensional array of T renders as T[][].
    int arrayCount = 0;
    while (type.isArray()) {
      arrayCount++;
      type = type.getComponentType();
    }
    return type.getName() + Strings.repeat("[]", arrayCount);
  }

  @Override
  public IParsedElement getParsedElementFromExpression(ISymbolTable symbolTable, GosuExpression expr) throws ParseResultsException {
    // A failed parse surfaces as ParseResultsException.
    return expr.getOrCompileGetExpression(symbolTable).getParsedElement();
  }

  @Override
  public Span getCollectionInitializerSpan(ICollectionInitializerExpression expression) {
    return GosuSpans.span(expression);
  }

  @Override
  public boolean isExceptExpressionIgnored() {
    return true;
  }

  @Override
  public IType getLoggerCategoryBaseType() {
    return TypeSystem.getByFullName("gw.pl.logging.LoggerCategoryBase");
  }

  @Override
  public IType[] getLoggerFactories() {
    // Both factory types are looked up by full name on every call, and each call returns a new
    // array.
    return new IType[] {
      TypeSystem.getByFullName("gw.pl.logging.LoggerFactory"),
      TypeSystem.getByFullName("gw.api.system.logging.LoggerFactory")
    };
  }

  @Override
  public boolean isPartOfClassDeclarationStatement(IParsedElement element) {
    // True when the element's direct parent is the supertype clause or the interfaces clause of a
    // class declaration.
    return element.getParent() instanceof ISuperTypeClause ||
      element.getParent() instanceof IInterfacesClause;
  }

  @Override
  public boolean namespaceIsLoadedFromXmlSchema(String namespace) {
    // Checks the loaders in array order and returns at the first with a schema for the namespace;
    // false when none has one.
    for (XmlSchemaResourceTypeLoaderBase loader : _schemaResourceTypeLoaderBases) {
      if (loader.getSchemaForNamespace(namespace) != null)
        return true;
    }
    return false;
  }
}
