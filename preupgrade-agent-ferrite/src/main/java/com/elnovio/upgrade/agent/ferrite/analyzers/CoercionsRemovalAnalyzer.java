/*
 * Maps the coercer that the Gosu parser recorded at a coercion site to a Decoercer constant, and
 * decides whether that site needs upgrading. findDecoercer unwraps at most one wrapper layer by
 * reading private fields reflectively. It then strips "Coercer" from the resulting class's simple
 * name and looks that name up among the PlatformDecoercer, NumericDecoercer and PCDecoercer
 * constants. shouldUpgrade asks a private StandardCoercionManager which coercer the standard rules
 * pick for the same pair of types, and compares the two.
 */
package com.elnovio.upgrade.agent.ferrite.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.CoercionsRemovalAnalyzerBase;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionSite;
import com.elnovio.upgrade.agent.base.analyzers.coercions.Decoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.NumericDecoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.PCDecoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.PlatformDecoercer;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.lang.parser.ICoercer;
import gw.lang.parser.StandardCoercionManager;
import gw.lang.parser.coercers.BasePHighPriorityCoercer;
import gw.lang.parser.coercers.BasePrimitiveCoercer;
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
     * One shared manager, used only to ask which coercer static resolution would choose;
     * shouldUpgrade compares its answer by identity against the coercer the site recorded.
     */
    private static final StandardCoercionManager STANDARD_COERCION_MANAGER = new StandardCoercionManager();

    @Override
    protected Decoercer findExplicitDecoercer(CoercionSite site) {
        // Only an implicit coercion done by the StringCoercer singleton gets an explicit
        // decoercer; every other site returns null here.
        if (site.getCoercer() == StringCoercer.instance() && site.isImplicitCoercion()) {
            return PlatformDecoercer.String;
        } else {
            return null;
        }
    }

    @Override
    public Decoercer findDecoercer(CoercionSite site) {
        ICoercer coercer = site.getCoercer();

        // The first matching branch wins, so a coercer that matches several of these types is
        // unwrapped the way its earliest branch does it.
        if (coercer instanceof PriorityDelegatingCoercer) {
            coercer = unwrapDelegatingCoercer(coercer);
        } else if (coercer instanceof BasePHighPriorityCoercer) {
            coercer = unwrapPrimitiveCoercer(coercer);
        } else if (coercer instanceof BasePrimitiveCoercer) {
            coercer = unwrapBasePrimitiveCoercer(coercer);
        } else if (coercer instanceof PrimitiveCoercer) {
            // Primitive coercions skip the name lookup; the decoercer is built from the target
            // type instead.
            return createPrimitiveDecoercer(site.getToType());
        }

        // Every occurrence of "Coercer" is removed, so a StringCoercer yields "String", which
        // matches PlatformDecoercer.String.
        final String coercerName = coercer.getClass().getSimpleName().replace("Coercer", "");
        return findDecoercerByName(coercerName, PlatformDecoercer.values(), NumericDecoercer.values(), PCDecoercer.values());
    }

    /**
     * Scans the arrays in argument order and returns the first constant whose name() equals the
     * given name exactly, so an earlier array wins on a duplicate name; returns null when nothing
     * matches.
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
        // Here the delegate sits inside a lazy holder; get() forces it, which may run its
        // initializer on first use.
        LockingLazyVar delegate = Reflection.readField(coercer, "_delegate", LockingLazyVar.class);
        return (ICoercer) delegate.get();
    }

    private ICoercer unwrapBasePrimitiveCoercer(ICoercer coercer) {
        return Reflection.readField(coercer, "_nonPrimitiveCoercer", ICoercer.class);
    }

    @Override
    protected boolean shouldUpgrade(CoercionSite site) {
        // The site's from-type is the right-hand side and its to-type the left-hand side, the
        // order resolveCoercerStatically expects.
        IType rhsType = TypeSystem.getTypeFromJavaBackedType(site.getFromType());
        IType lhsType = TypeSystem.getTypeFromJavaBackedType(site.getToType());

        if (STANDARD_COERCION_MANAGER.resolveCoercerStatically(lhsType, rhsType) != site.getCoercer()) {
            return true;
        } else {
            // Even when static resolution agrees, a runtime coercion still needs upgrading if it
            // goes into a type-variable array from a value that is not itself one.
            return site.getCoercer() == RuntimeCoercer.instance()
                    && lhsType instanceof ITypeVariableArrayType
                    && !(rhsType instanceof ITypeVariableArrayType);
        }
    }
}
