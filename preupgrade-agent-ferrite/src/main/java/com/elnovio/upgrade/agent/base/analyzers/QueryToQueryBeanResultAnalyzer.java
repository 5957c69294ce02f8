/*
 * Replaces query types with gw.api.database.IQueryBeanResult of the query's entity across Gosu
 * source, XML attributes and PCF search panels. The work is delegated to two inner analyzers,
 * which share the release traits and createQueryBeanResultType. The type analyzer rewrites type
 * literals, type-ref XML attributes and search panel expressions. The coercion analyzer inserts an
 * explicit cast where an implicit coercion downcasts a query bean result to a query. Gosu elements
 * pass through both analyzers, the type analyzer first, while XML and PCF nodes go only through
 * the type analyzer.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.GosuMethodCall;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.search.SearchPanelWidgetConfig;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionSite;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionsUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.coercions.Decoercer;
import com.elnovio.upgrade.agent.base.analyzers.spi.GosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.PCFUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.agent.pcf.PCFUtil;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.expressions.TypeLiteral;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

import java.util.Map;

public final class QueryToQueryBeanResultAnalyzer implements GosuUpgradeAnalyzer, XMLUpgradeAnalyzer, PCFUpgradeAnalyzer
{
  private final QueryToQueryBeanResultTypeAnalyzer _typeAnalyzer = new QueryToQueryBeanResultTypeAnalyzer();
  private final QueryToQueryBeanResultCoercionAnalyzer _coercionAnalyzer = new QueryToQueryBeanResultCoercionAnalyzer();
  /**
   * Fetched once per analyzer instance. The traits answer which entity a query type holds and
   * which coercions count as downcasts.
   */
  private final ReleaseTraits _traits = ReleaseTraits.Instance.get();

  @Override
  public void upgrade( final IParsedElement parsedElement, final TransformationBuilder builder, final UsesUpgrader usesUpgrader,
                       final GosuHost host )
  {
    _typeAnalyzer.upgrade( parsedElement, builder, usesUpgrader, host );
    _coercionAnalyzer.upgrade( parsedElement, builder, usesUpgrader, host );
  }

  @Override
  public void upgrade( final PLXMLNode node, final GosuHost host )
  {
    _typeAnalyzer.upgrade( node, host );
  }

  @Override
  public void upgrade( final PCFElementConfig config, final PLXMLNode node )
  {
    _typeAnalyzer.upgrade( config, node );
  }

  /**
   * Uses the relative name of the entity, so entity Foo yields
   * "gw.api.database.IQueryBeanResult<Foo>".
   */
  private String createQueryBeanResultType( final IType entityType )
  {
    return "gw.api.database.IQueryBeanResult<" + entityType.getRelativeName() + '>';
  }

  private class QueryToQueryBeanResultTypeAnalyzer extends TraversingGosuUpgradeAnalyzer implements XMLUpgradeAnalyzer, PCFUpgradeAnalyzer
  {
    @Override
    public void upgrade( final PLXMLNode node, final GosuHost host )
    {
      // Only attributes that PCFUtil reports as type references are rewritten; the values of all
      // other attributes are left as they are.
      for( final Map.Entry<String,String> attribute : node.getAttributes().entrySet() )
      {
        if( PCFUtil.isTypeRefAttribute( node, attribute.getKey() ) )
        {
          node.setAttributeValue( attribute.getKey(), upgradeType( attribute.getValue() ) );
        }
      }
    }

    /**
     * The name is trimmed before it is resolved. A type that is not a query comes back as the
     * original untrimmed string, so the attribute text stays unchanged.
     */
    private String upgradeType( final String typeName )
    {
      final IType type = (IType)PebblesIntrinsicTypeReference.create( typeName.trim() ).get();
      final IType entityType = _traits.getQueryEntityType( type );

      if( entityType != null )
      {
        return createQueryBeanResultType( entityType );
      }
      else
      {
        return typeName;
      }
    }

    /**
     * Only Gosu and Java method calls can be resolved to an expression type; any other call kind
     * yields the error type.
     */
    private IType getBaseMethodCallType( final BaseMethodCall method )
    {
      final IMethodCallHandler handler;

      if( method instanceof GosuMethodCall )
      {
        handler = ((GosuMethodCall)method).getMethodPtr();
      }
      else if( method instanceof JavaMethodCall )
      {
        handler = ((JavaMethodCall)method).getMethodPtr();
      }
      else
      {
        return TypeSystem.getErrorType();
      }

      return _traits.getPCFTraits().getExpressionType( (AnonymousMethod)handler );
    }

    @Override
    public void upgrade( final PCFElementConfig config, final PLXMLNode node )
    {
      // Only search panels are handled. The declared results type is compared with the actual type
      // of the search method to decide whether a cast is needed.
      if( config instanceof SearchPanelWidgetConfig )
      {
        final SearchPanelWidgetConfig searchConfig = (SearchPanelWidgetConfig)config;

        final IType realType = getBaseMethodCallType( searchConfig.getSearch() );

        upgradeExpression( node, _traits.getSearchPanelResultsType( searchConfig ), realType );
      }
    }

    private void upgradeExpression( final PLXMLNode node, final IType type, final IType exprType )
    {
      if( _traits.isDowncastingQueryBeanResultToQueryCoercion( type, exprType ) )
      {
        final IType queryEntityType = _traits.getQueryEntityType( type );
        final String value = node.getAttributeValue( "search" );

        // Wraps the expression in parentheses and appends the cast. Example: find() becomes (find()) as
        // gw.api.database.IQueryBeanResult<Foo>.
        node.setAttributeValue( "search",
                                "(" + value + ") as " + createQueryBeanResultType( queryEntityType ) );
      }
    }

    /**
     * Matches type literals naming a query type, except those whose parent is a cast from an array
     * and those inside a uses statement.
     */
    @Override
    protected boolean isTransformationConditionMet( final IParsedElement parsedElement, final TransformationBuilder builder )
    {
      return parsedElement instanceof TypeLiteral
             && getEntityType( (ITypeLiteralExpression)parsedElement ) != null
             && !isArrayToQueryCoercion( parsedElement )
             && !isInUsesStatement( parsedElement );
    }

    /**
     * Walks the parent chain up to the root and returns true as soon as a uses statement is found.
     */
    private boolean isInUsesStatement( final IParsedElement parsedElement )
    {
      if( parsedElement == null )
      {
        return false;
      }

      if( parsedElement instanceof IUsesStatement )
      {
        return true;
      }

      return isInUsesStatement( parsedElement.getParent() );
    }

    /**
     * Looks only at the direct parent. A literal that is the target of a cast from an array value
     * is left unrewritten.
     */
    private boolean isArrayToQueryCoercion( final IParsedElement parsedElement )
    {
      if( parsedElement.getParent() instanceof ITypeAsExpression )
      {
        final ITypeAsExpression typeAs = (ITypeAsExpression)parsedElement.getParent();

        if( typeAs.getLHS().getType().isArray() )
        {
          return true;
        }
      }

      return false;
    }

    private IType getEntityType( final ITypeLiteralExpression literal )
    {
      return _traits.getQueryEntityType( literal.getType().getType() );
    }

    @Override
    protected void transform( final IParsedElement parsedElement, final TransformationBuilder builder, final UsesUpgrader usesUpgrader )
    {
      // The whole literal span is replaced with the rendered IQueryBeanResult type, for example
      // Query<Foo> -> IQueryBeanResult<Foo> when the type loads as a query of Foo.
      final IType entityType = getEntityType( (ITypeLiteralExpression)parsedElement );
      final String typeName = usesUpgrader.renderType( createQueryBeanResultType( entityType ) );

      builder.startChange()
        .transform( GosuSpans.span( parsedElement ), typeName )
        .finish();
    }
  }

  private class QueryToQueryBeanResultCoercionAnalyzer extends AbstractCoercionsAnalyzer
  {
    /**
     * Casts the coerced value to IQueryBeanResult of the entity behind the coercion's target type.
     * isReal reports every coercion site as real.
     */
    private final Decoercer QUERY_DECOERCER = new Decoercer()
    {
      @Override
      public String name()
      {
        return "QueryDecoercer";
      }

      @Override
      public void transform( final CoercionsUpgrader up )
      {
        final IType queryEntityType = _traits.getQueryEntityType( up.site().getToType() );
        up.cast( createQueryBeanResultType( queryEntityType ) );
      }

      @Override
      public boolean isReal( final CoercionSite site )
      {
        return true;
      }
    };

    /**
     * Acts only on implicit coercions that the traits classify as downcasting a query bean result
     * to a query. It returns true when it has added the cast, and false otherwise.
     */
    @Override
    protected boolean transformCoercion( final CoercionsUpgrader upgrader )
    {
      final CoercionSite site = upgrader.site();

      if( site.isImplicitCoercion()
          && _traits.isDowncastingQueryBeanResultToQueryCoercion( site.getToType(), site.getFromType() ) )
      {
        QUERY_DECOERCER.transform( upgrader );
        return true;
      }

      return false;
    }
  }
}
