/*
 * Describes a pre-upgrade step: its name, its group, the range of source releases it applies to,
 * and its products.
 */
package com.elnovio.upgrade.common.protocol;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;

import java.util.Set;

public interface PreupgradeStep {

    String name();

    int group();

    Release firstApplicableRelease();

    Release lastApplicableRelease();

    Set<Product> products();

    /**
     * The largest int, so it compares above every other group number.
     */
    int DESTRUCTIVE_GROUP = Integer.MAX_VALUE;

}
