/*
 * Rewrites string coercions to product model types as generic PCCoercions helper calls. The
 * coverage term cases pass a generic wrapper that is applied to target types ending in Value.
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

public enum PCDecoercer implements Decoercer {
  StringToOptCovTerm {
    @Override public void transform(CoercionsUpgrader up) {
      up.pcCoercerCall("makeOptionCovTerm", "gw.api.productmodel.CovTermOpt");
    }
  }, StringToPackageCovTerm {
    @Override public void transform(CoercionsUpgrader up) {
      up.pcCoercerCall("makePackageOptionCovTerm", "gw.api.productmodel.CovTermPack");
    }
  }, StringToProductModelObject {
    @Override public void transform(CoercionsUpgrader up) {
      up.pcCoercerCall("makeProductModel", null);
    }
  };

  /**
   * Every site counts as needing conversion.
   */
  @Override public boolean isReal(CoercionSite site) {
    return true;
  }
}
