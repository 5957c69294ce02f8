/*
 * Resolves localized strings by key through PLDependencies.getLocales().getProperty. Fixed-arity
 * overloads for zero to ten parameters pack their arguments into an array and forward to the
 * varargs form.
 */
package gw.api.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.PublishInGosu;

@PublishInGosu
public class DisplayKey {
    /**
     * Shared empty array, so key-only lookups pass zero parameters without allocating a new array
     * on each call.
     */
    private static final Object[] NO_ARGS = new Object[0];

    public static String get(String key, Object... params) {
        return PLDependencies.getLocales().getProperty(key, params);
    }

    public static String get(String key) {
        return get(key, NO_ARGS);
    }
    public static String get(String key, Object p1) {
        return get(key, arr(p1));
    }
    public static String get(String key, Object p1, Object p2) {
        return get(key, arr(p1, p2));
    }

    public static String get(String key, Object p1, Object p2, Object p3) {
        return get(key, arr(p1, p2, p3));
    }

    public static String get(String key, Object p1, Object p2, Object p3, Object p4) {
        return get(key, arr(p1, p2, p3, p4));
    }

    public static String get(String key, Object p1, Object p2, Object p3, Object p4, Object p5) {
        return get(key, arr(p1, p2, p3, p4, p5));
    }
    /**
     * Overload order in the source has no effect on resolution; this seven-parameter form is
     * simply declared ahead of the six-parameter one.
     */
    public static String get(String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7) {
        return get(key, arr(p1, p2, p3, p4, p5, p6, p7));
    }
    public static String get(String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        return get(key, arr(p1, p2, p3, p4, p5, p6));
    }
    public static String get(String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
        return get(key, arr(p1, p2, p3, p4, p5, p6, p7, p8));
    }

    public static String get(String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9) {
        return get(key, arr(p1, p2, p3, p4, p5, p6, p7, p8, p9));
    }
    public static String get(String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9, Object p10) {
        return get(key, arr(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10));
    }

    /**
     * Returns the array Java builds for the varargs call. Because each p is statically Object, a
     * single argument that is itself an array is wrapped rather than spread: get(k, arrayValue)
     * passes a one-element array.
     */
    private static Object [] arr(Object ... params) {
        return params;
    }
}
