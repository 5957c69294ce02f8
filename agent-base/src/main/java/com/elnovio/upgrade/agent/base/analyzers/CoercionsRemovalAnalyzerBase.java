/*
 * Base for analyzers that remove implicit coercions by rewriting the coerced expression through a
 * Decoercer that subclasses choose. traverse tracks whether the walk is inside a query expression,
 * so that decoercions there use the database cast form. For each site, transformCoercion skips
 * null literals, prefers an explicit decoercer, and otherwise lets shouldUpgrade gate the
 * subclass's findDecoercer. A site that is not upgraded may get an explicit cast instead.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionSite;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionsUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.coercions.Decoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.JavaTypes;
import com.elnovio.upgrade.agent.base.analyzers.coercions.NumericDecoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.PlatformDecoercer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.config.CommonServices;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.statements.IAssignmentStatement;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public abstract class CoercionsRemovalAnalyzerBase extends AbstractCoercionsAnalyzer
{
  /**
   * True while any enclosing element is a query expression. This mutable state is shared across
   * the recursive traverse calls.
   */
  private boolean _insideQuery = false;

  public void traverse( IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader )
  {
    // The flag is saved here and restored in finally, so it covers only this element's subtree,
    // even if the traversal throws.
    boolean wasInDbQueryValue = _insideQuery;
    _insideQuery = _insideQuery || ReleaseTraits.Instance.get().isQueryExpression( parsedElement );
    try {
      super.traverse( parsedElement, builder, usesUpgrader );
    }
    finally {
      _insideQuery = wasInDbQueryValue;
    }
  }

  protected boolean transformCoercion( CoercionsUpgrader upgrader )
  {
    CoercionSite site = upgrader.site();
    
    if( site.getFromType() == JavaTypes.pVOID && (site.isEqualityCheck() || !site.getToType().isPrimitive()) ) {
      // Null literals are left alone unless they are coerced to a primitive type outside an equality check
      return false;
    }

    Decoercer decoercer = findExplicitDecoercer( site );
    if( decoercer == null ) {
      if( !shouldUpgrade( site ) ) {
        makeCoercionExplicit( upgrader );
        return false;
      }
  
      decoercer = findDecoercer( site );
    }
  
    if( decoercer != null && decoercer.isReal( site ) ) {
      // Inserts a space when the character before the span is an identifier character, so
      // rewritten text cannot merge with it into one token. pos is -1 when the span starts the
      // text, which the bounds check handles.
      int pos = site.getFromSpan().getStart() - 1;
      if( pos >= 0 && Character.isJavaIdentifierPart( upgrader.builder().getText().charAt( pos ) ) ) {
        upgrader.builder().prepend( site.getFromSpan(), " " );
      }
      // Inside a query, every decoercer except Key is replaced by the database cast decoercer.
      if( _insideQuery && decoercer != PlatformDecoercer.Key ) {
        PlatformDecoercer.DbCastDecoercer.transform( upgrader );
      }
      else {
        decoercer.transform( upgrader );
      }
      // Returns true only when a real decoercer has rewritten the site. Otherwise the caller sees
      // false.
      return true;
    }
    
    return false;
  }

  /**
   * Reached only when no decoercer is found and shouldUpgrade rejects the site. It adds a cast
   * only for implicit coercions that the coercion manager says need a warning.
   */
  private void makeCoercionExplicit( CoercionsUpgrader upgrader )
  {
    // Implicit coercions that require a warning when implicit become explicit casts
    
    CoercionSite site = upgrader.site();
    if( site.isImplicitCoercion() && 
        CommonServices.getCoercionManager().coercionRequiresWarningIfImplicit( site.getToType(), site.getFromType() ) ) {
      // Don't turn an increment like x = x + 1 into something like x = (x as Integer) + 1;
      if( !isIncrementExpression( site ) ) {
        upgrader.cast();
      }
    }
  }

  private boolean isIncrementExpression( CoercionSite site ) {
    IExpression expr = site.getExpression();
    // A site counts as an increment when its from-span equals the span of the assignment statement
    // that directly contains the expression.
    if( expr != null && expr.getParent() instanceof IAssignmentStatement ) {
      Span span = GosuSpans.span( expr.getParent() );
      if( span.equals( site.getFromSpan() ) ) {
        return true;
      }
    }
    return false;
  }

  protected Decoercer createPrimitiveDecoercer( IType targetType )
  {
    // Boxed types map to their primitive type, for example Integer to int. void yields no
    // decoercer, and a type with no primitive counterpart throws IllegalStateException.
    IType primitiveType = targetType.isPrimitive() ? targetType : TypeSystem.getPrimitiveType(targetType);
    if( JavaTypes.pVOID.equals( primitiveType ) )
    {
      return null;
    }
    if (primitiveType != null) {
      return NumericDecoercer.forPrimitiveType( primitiveType );
    }
    else {
      throw new IllegalStateException( "Can not find primitive type for type '" + targetType + '\'' );
    }
  }

  /**
   * Checked first. A non-null result bypasses shouldUpgrade entirely.
   */
  protected abstract Decoercer findExplicitDecoercer( CoercionSite site );

  /**
   * Consulted only after shouldUpgrade accepts the site. It may return null, which leaves the site
   * unchanged.
   */
  protected abstract Decoercer findDecoercer( CoercionSite site );

  protected abstract boolean shouldUpgrade( CoercionSite site );
}
