// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.commons.entity.type;

public class ThreadLocalBundleProvider {
  private static final ThreadLocal<Object> BUNDLE = new ThreadLocal<Object>();
  public static void set(Object bundle) { BUNDLE.set(bundle); }
  public static Object get() { return BUNDLE.get(); }
}
