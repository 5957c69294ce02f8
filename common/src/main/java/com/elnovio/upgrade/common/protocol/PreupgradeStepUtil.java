/*
 * Decides whether a step applies to a given source release and product.
 */
package com.elnovio.upgrade.common.protocol;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;

public final class PreupgradeStepUtil {

  public static boolean isApplicable(PreupgradeStep step, Release sourceRelease, Product product) {
    // Both bounds are inclusive: JavaStyleCast applies to the source releases DIAMOND and EMERALD
    // themselves, because compareTo returns 0 there.
    return step.firstApplicableRelease().compareTo(sourceRelease) <= 0
        && step.lastApplicableRelease().compareTo(sourceRelease) >= 0
        && step.products().contains(product);
  }

}
