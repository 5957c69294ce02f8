/*
 * Reflection-based helpers for ICoercer: one detects a PriorityDelegatingCoercer, and the other
 * reads its private _delegate field.
 */
package gw.lang.parser;

import com.elnovio.upgrade.common.reflect.Reflection;

/**
* Static coercion functions.
 */
public class CarbonCoercions {
    public static boolean isPriorityDelegatingCoercer(ICoercer coercer) {
        return (Object) coercer instanceof ICoercer.PriorityDelegatingCoercer;
    }

    public static ICoercer findDelegate(ICoercer coercer) {
        return Reflection.readField(coercer, "_delegate", ICoercer.class);
    }
}
