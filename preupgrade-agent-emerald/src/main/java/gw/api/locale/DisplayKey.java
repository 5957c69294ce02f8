/*
 * Looks up localized strings by key through the PLDependencies languages service. Each fixed-arity
 * overload packs its arguments into an array with arr and hands it to the varargs form, so every
 * call ends in one getProperty call.
 */
package gw.api.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.PublishInGosu;

@PublishInGosu
public class DisplayKey {
  /**
   * Shared so the no-argument lookup passes an empty array instead of allocating one per call.
   */
  private static final Object [] NO_ARGS = new Object[]{};

  public static String get(String key, Object... params)
  {
    return PLDependencies.getLanguages().getProperty(key, params);
  }

  public static String get(String key)
  {
    return get(key, NO_ARGS);
  }

  /**
   * Because p1 is typed Object, arr wraps it in a new one-element array, so an array argument
   * stays a single parameter rather than being spread.
   */
  public static String get( String key, Object p1 )
  {
    return get(key, arr(p1));
  }

  public static String get( String key, Object p1, Object p2 )
  {
    return get(key, arr(p1, p2));
  }

  public static String get( String key, Object p1, Object p2, Object p3 )
  {
    return get(key, arr(p1, p2, p3));
  }

  public static String get( String key, Object p1, Object p2, Object p3, Object p4 )
  {
    return get(key, arr(p1, p2, p3, p4));
  }

  public static String get( String key, Object p1, Object p2, Object p3, Object p4, Object p5 )
  {
    return get(key, arr(p1, p2, p3, p4, p5));
  }

  public static String get( String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7 )
  {
    return get(key, arr(p1, p2, p3, p4, p5, p6, p7));
  }

  public static String get( String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6 )
  {
    return get(key, arr(p1, p2, p3, p4, p5, p6));
  }

  public static String get( String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8 )
  {
    return get(key, arr(p1, p2, p3, p4, p5, p6, p7, p8));
  }

  public static String get( String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9 )
  {
    return get(key, arr(p1, p2, p3, p4, p5, p6, p7, p8, p9));
  }

  public static String get( String key, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9, Object p10 )
  {
    return get(key, arr(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10));
  }

  /**
   * Returns the array Java built for the varargs call, so arr(a, b) yields a two-element array
   * holding a and b.
   */
  private static Object [] arr(Object ... params) {
    return params;
  }
}
