/*
 * Looks for Gosu coercion sites whose coercion can be removed during an upgrade, and picks a
 * Decoercer that rewrites each one. shouldUpgrade decides whether a site qualifies, by comparing
 * the site's coercer with what a fresh StandardCoercionManager resolves statically for the same
 * pair of types. findExplicitDecoercer handles two special cases: identity coercions from a query
 * bean result to a query type, and implicit string coercions. findDecoercer strips one wrapper
 * layer off the coercer by reading private fields through reflection, then matches the remaining
 * coercer's class name against the Decoercer enums.
 */
package com.elnovio.upgrade.agent.emerald.analyzers;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.upgrade.agent.base.analyzers.CoercionsRemovalAnalyzerBase;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionSite;
import com.elnovio.upgrade.agent.base.analyzers.coercions.Decoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.NumericDecoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.PCDecoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.PlatformDecoercer;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.api.database.IQueryBeanResult;
import gw.lang.parser.ICoercer;
import gw.lang.parser.StandardCoercionManager;
import gw.lang.parser.coercers.BasePHighPriorityCoercer;
import gw.lang.parser.coercers.BasePrimitiveCoercer;
import gw.lang.parser.coercers.IdentityCoercer;
import gw.lang.parser.coercers.PrimitiveCoercer;
import gw.lang.parser.coercers.PriorityDelegatingCoercer;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.parser.coercers.StringCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableArrayType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LockingLazyVar;

public class CoercionsRemovalAnalyzer extends CoercionsRemovalAnalyzerBase {

  /**
   * A single shared manager, used only for the static re-resolution in shouldUpgrade.
   */
  private static final StandardCoercionManager STANDARD_COERCION_MANAGER = new StandardCoercionManager();

  @Override
  protected Decoercer findExplicitDecoercer(CoercionSite site) {
    IType lhsType = site.getToType();
    IType rhsType = site.getFromType();

    // Coercers are compared by reference against their singleton instances, so a site counts only
    // when it holds exactly that instance.
    if (site.getCoercer() == IdentityCoercer.instance()) {
      // Matches only when the target is a query type, the source is not, and the source can be
      // assigned to IQueryBeanResult.
      if (lhsType instanceof IQueryType && !(rhsType instanceof IQueryType) && TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(rhsType)) {
        return PlatformDecoercer.QueryBeanResultToQuery;
      }
    } else if (site.getCoercer() == StringCoercer.instance()) {
      // String coercions are taken only when they are implicit; explicit ones fall through to
      // null.
      if (site.isImplicitCoercion()) {
        return PlatformDecoercer.String;
      }
    }
    return null;
  }

  @Override
  public Decoercer findDecoercer(CoercionSite site) {
    // unwrap delegating and primitive wrapper coercers to reach the underlying coercer
    ICoercer coercer = site.getCoercer();
    // Exactly one layer is unwrapped, and the checks are tried in this order, so the first
    // matching wrapper type decides which private field is read.
    if (coercer instanceof PriorityDelegatingCoercer) {
      coercer = unwrapDelegatingCoercer(coercer);
    } else if (coercer instanceof BasePHighPriorityCoercer) {
      coercer = unwrapPrimitiveCoercer(coercer);
    } else if (coercer instanceof BasePrimitiveCoercer) {
      coercer = unwrapBasePrimitiveCoercer(coercer);
    } else if (coercer instanceof PrimitiveCoercer) {
      // A plain PrimitiveCoercer skips the name lookup and gets a decoercer built from the target
      // type.
      return createPrimitiveDecoercer(site.getToType());
    }

    // Every occurrence of "Coercer" is removed from the simple class name, so a class named
    // BigDecimalCoercer becomes "BigDecimal" and is then matched against the enum constant names.
    String coercerName = coercer.getClass().getSimpleName().replace("Coercer", "");
    // The enums are searched in this order, so if two enums share a constant name, the
    // PlatformDecoercer one wins.
    Decoercer decoercer = findDecoercerByName(coercerName, PlatformDecoercer.values(), NumericDecoercer.values(), PCDecoercer.values());
    return decoercer;
  }

  /**
   * Returns the first decoercer whose name() equals the given name exactly, or null when none
   * matches or no arrays are passed.
   */
  private Decoercer findDecoercerByName(String name, Decoercer[]... list) {
    for (Decoercer[] decoercers : list) {
      for (Decoercer decoercer : decoercers) {
        if (name.equals(decoercer.name())) {
          return decoercer;
        }
      }
    }
    return null;
  }

  private ICoercer unwrapDelegatingCoercer(ICoercer coercer) {
    return Reflection.readField(coercer, "_delegate", ICoercer.class);
  }

  private ICoercer unwrapPrimitiveCoercer(ICoercer coercer) {
    // The high-priority wrapper holds its delegate lazily, so get() builds it if needed before it
    // is cast.
    LockingLazyVar<?> delegate = Reflection.readField(coercer, "_delegate", LockingLazyVar.class);
    return (ICoercer) delegate.get();
  }

  private ICoercer unwrapBasePrimitiveCoercer(ICoercer coercer) {
    return Reflection.readField(coercer, "_nonPrimitiveCoercer", ICoercer.class);
  }

  @Override
  protected boolean shouldUpgrade(CoercionSite site) {
    IType rhsType = site.getFromType();
    IType lhsType = site.getToType();
    // Reference inequality: any site whose stored coercer differs from the one resolved statically
    // now is upgraded.
    if (STANDARD_COERCION_MANAGER.resolveCoercerStatically(lhsType, rhsType) != site.getCoercer()) {
      return true;
    }
    // runtime coercion into a type variable array from a non type variable array
    return site.getCoercer() == RuntimeCoercer.instance() && lhsType instanceof ITypeVariableArrayType && !(rhsType instanceof ITypeVariableArrayType);
  }
}
