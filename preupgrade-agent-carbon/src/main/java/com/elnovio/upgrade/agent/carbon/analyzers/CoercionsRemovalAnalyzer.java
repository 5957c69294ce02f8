/*
 * Decides, for each coercion site found by the base analyzer, whether it needs upgrading and which
 * decoercer should undo it. findDecoercer unwraps priority-delegating coercers and handles the
 * primitive coercer by its target type before looking in CoercionsMapping. findExplicitDecoercer
 * covers special cases for runtime, identity and implicit string coercions. shouldUpgrade flags
 * sites by their type pairs and by comparing the site's coercer with the one a standard manager
 * resolves statically.
 */
package com.elnovio.upgrade.agent.carbon.analyzers;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.upgrade.agent.base.analyzers.CoercionsRemovalAnalyzerBase;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionSite;
import com.elnovio.upgrade.agent.base.analyzers.coercions.Decoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.PlatformDecoercer;

import gw.api.database.IQueryBeanResult;
import gw.lang.parser.CarbonCoercions;
import gw.lang.parser.ICoercer;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.StandardCoercionManager;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableArrayType;
import gw.lang.reflect.TypeSystem;

import java.util.Date;

public class CoercionsRemovalAnalyzer extends CoercionsRemovalAnalyzerBase {
  /**
   * One shared manager, used only to work out the coercer that would be chosen statically for a
   * type pair.
   */
  private static final StandardCoercionManager STANDARD_COERCION_MANAGER = new StandardCoercionManager();

  @Override
  public Decoercer findDecoercer(CoercionSite site) {
    ICoercer coercer = site.getCoercer();

    if (CarbonCoercions.isPriorityDelegatingCoercer(coercer)) {
      // The delegate replaces the wrapper and is then looked up in the mapping table like any
      // other coercer.
      coercer = CarbonCoercions.findDelegate(coercer);
    } else if (coercer == ICoercer.PRIMITIVE_COERCER) {
      // The primitive coercer serves every primitive type, so its decoercer is built from the
      // target type instead of looked up in the table.
      return createPrimitiveDecoercer(site.getToType());
    }

    return CoercionsMapping.find(coercer);
  }

  @Override
  protected Decoercer findExplicitDecoercer(CoercionSite site) {
    final IType lhsType = site.getToType();
    final IType rhsType = site.getFromType();

    if (site.getCoercer() == StandardCoercionManager.RUNTIME_COERCER) {
      if (site.getToType().isPrimitive()) {
        return createPrimitiveDecoercer(site.getToType());
      } else if (lhsType instanceof IQueryType && rhsType.isArray() && ((IQueryType) lhsType).getEntityType().equals(rhsType.getComponentType())) {
        return PlatformDecoercer.ArrayToEntityQuery;
      }
    }

    if (site.getCoercer() == ICoercer.IDENTITY_COERCER) {
      // Querybds are not coercable to Querys. We need to account for this so the querybd is initialized to a query
      if (lhsType instanceof IQueryType && !(rhsType instanceof IQueryType) && TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(rhsType)) {
        return PlatformDecoercer.QueryBeanResultToQuery;
      }
    } else if (site.getCoercer() == ICoercer.STRING_COERCER && site.isImplicitCoercion()) {
      return PlatformDecoercer.String;
    }

    return null;
  }

  @Override
  protected boolean shouldUpgrade(CoercionSite site) {
    final IType rhsType = site.getFromType();
    final IType lhsType = site.getToType();

    // The checks run in order: a primitive target from String or the null type, then Date from
    // String, then String from anything but char or Character. After that, a coercer differing
    // from the static resolution, and finally a runtime coercion into a type-variable array.
    if ( lhsType.isPrimitive() && (TypeSystem.get(String.class).equals(rhsType) || IGosuParser.NULL_TYPE.equals(rhsType)) ) {
      return true;
    } else if ( TypeSystem.get(Date.class).equals(lhsType) && TypeSystem.get(String.class).equals( rhsType )) {
      return true;
    } else if ( TypeSystem.get(String.class).equals(lhsType )
            && !TypeSystem.get(char.class).equals( rhsType )
            && !TypeSystem.get(Character.class).equals( rhsType )) {
      // Example: int to String returns true here, while char to String skips this branch and goes
      // on to the later checks.
      return true;
    } else if (STANDARD_COERCION_MANAGER.resolveCoercerStatically(lhsType, rhsType) != site.getCoercer()) {
      return true;
    } else if (site.getCoercer() == StandardCoercionManager.RUNTIME_COERCER && lhsType instanceof ITypeVariableArrayType) {
      // A runtime coercion into a type-variable array is upgraded only when the source is not
      // itself a type-variable array.
      if (!(rhsType instanceof ITypeVariableArrayType)) {
        return true;
      }
    }

    return false;
  }
}
