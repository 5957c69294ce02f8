// Stand-in for the host platform (not available to this project): the host's shared services.
package gw.config;

import gw.lang.parser.ICoercionManager;
import gw.lang.parser.StandardCoercionManager;

public class CommonServices {
  private static ICoercionManager _coercionManager = new StandardCoercionManager();

  public static ICoercionManager getCoercionManager() {
    return _coercionManager;
  }

  public static void setCoercionManager(ICoercionManager coercionManager) {
    _coercionManager = coercionManager;
  }
}
