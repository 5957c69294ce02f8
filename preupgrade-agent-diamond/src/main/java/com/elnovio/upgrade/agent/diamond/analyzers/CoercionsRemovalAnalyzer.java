/*
 * Maps each Gosu coercion site to a Decoercer that can remove the coercion, and decides whether a
 * site needs upgrading at all. findExplicitDecoercer handles two special cases by comparing the
 * coercer with singleton instances. findDecoercer first unwraps wrapper coercers through their
 * private fields. It then looks up a decoercer constant whose name equals the coercer's simple
 * class name without "Coercer". shouldUpgrade compares the site's recorded coercer with the one a
 * shared StandardCoercionManager resolves statically for the same type pair.
 */
package com.elnovio.upgrade.agent.diamond.analyzers;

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
import gw.lang.parser.coercers.BasePrimitiveCoercer;
import gw.lang.parser.coercers.IdentityCoercer;
import gw.lang.parser.coercers.PrimitiveCoercer;
import gw.lang.parser.coercers.PriorityDelegatingCoercer;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.parser.coercers.StringCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableArrayType;
import gw.lang.reflect.TypeSystem;

public class CoercionsRemovalAnalyzer
    extends CoercionsRemovalAnalyzerBase {
  /**
   * One shared instance, used only to ask which coercer the standard rules pick for a pair of
   * types.
   */
  private static final StandardCoercionManager STANDARD_COERCION_MANAGER = new StandardCoercionManager();

  @Override
  protected Decoercer findExplicitDecoercer(CoercionSite site) {
    IType lhsType = site.getToType();
    IType rhsType = site.getFromType();
    // Coercers are compared by identity against their singleton instances, so a different instance
    // of the same class would not match.
    if (site.getCoercer() == IdentityCoercer.instance()) {
      // Identity coercion into a query type from a source that is not itself a query type but is
      // assignable to IQueryBeanResult.
      if (lhsType instanceof IQueryType && !(rhsType instanceof IQueryType) &&
          TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(rhsType)) {
        // query bean result ==> query
        return PlatformDecoercer.QueryBeanResultToQuery;
      }
    } else if (site.getCoercer() == StringCoercer.instance() && site.isImplicitCoercion()) {
      // String coercion gets the platform String decoercer only when the site marks it as
      // implicit; explicit string coercions fall through to null.
      return PlatformDecoercer.String;
    }
    // Null means neither special case applies.
    return null;
  }

  @Override
  public Decoercer findDecoercer(CoercionSite site) {
    ICoercer coercer = site.getCoercer();
    // Wrapper coercers are unwrapped one level, so the name lookup below sees the inner coercer's
    // class. A PrimitiveCoercer skips the lookup and gets a decoercer built from the target type.
    if (coercer instanceof PriorityDelegatingCoercer) {
      coercer = unwrapDelegatingCoercer(coercer);
    } else if (coercer instanceof BasePrimitiveCoercer) {
      coercer = unwrapBasePrimitiveCoercer(coercer);
    } else if (coercer instanceof PrimitiveCoercer) {
      return createPrimitiveDecoercer(site.getToType());
    }
    // Example: a StringCoercer yields "String", which is then matched against enum constant names.
    // replace removes every occurrence of "Coercer", not just the suffix.
    String coercerName = coercer.getClass().getSimpleName().replace("Coercer", "");
    return findDecoercerByName(coercerName,
                               PlatformDecoercer.values(),
                               NumericDecoercer.values(),
                               PCDecoercer.values());
  }

  /**
   * Arrays are searched in the order given, so on a duplicate name PlatformDecoercer wins over
   * NumericDecoercer, which wins over PCDecoercer. Returns null when nothing matches.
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

  private ICoercer unwrapBasePrimitiveCoercer(ICoercer coercer) {
    return Reflection.readField(coercer, "_nonPrimitiveCoercer", ICoercer.class);
  }

  @Override
  protected boolean shouldUpgrade(CoercionSite site) {
    IType rhsType = site.getFromType();
    IType lhsType = site.getToType();
    // Any mismatch between the statically resolved coercer and the recorded one means the site
    // needs upgrading.
    if (STANDARD_COERCION_MANAGER.resolveCoercerStatically(lhsType, rhsType) != site.getCoercer()) {
      return true;
    }
    // Otherwise only a runtime coercion into a type-variable array type from a source that is not
    // one is upgraded.
    return site.getCoercer() == RuntimeCoercer.instance() &&
           lhsType instanceof ITypeVariableArrayType &&
           !(rhsType instanceof ITypeVariableArrayType);
  }
}
