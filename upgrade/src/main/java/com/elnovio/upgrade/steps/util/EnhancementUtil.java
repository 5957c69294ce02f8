/*
 * Decides whether enhancement changes should be applied: only for customer configuration modules
 * and only outside a dry run.
 */
package com.elnovio.upgrade.steps.util;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;

public final class EnhancementUtil {
    private EnhancementUtil() {
    }

    public static boolean shouldProceedWithEnhancementChanges(Module module, UpgradeStepsConfig config) {
        return FileUtils.isCustomerConfiguration(module) && !config.isDryRun();
    }
}
