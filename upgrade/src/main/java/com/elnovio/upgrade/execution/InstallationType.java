package com.elnovio.upgrade.execution;

import com.elnovio.upgrade.products.versions.Installation;

/**
 * Supplies the temp and target installations; Upgrade closes both when the run ends.
 */
public interface InstallationType {
    Installation temp();

    Installation target();

    /**
     * Implementers MAY modify the temp strategy chosen by the upgrade mode.
     *
     * @param tempStrategy original temp strategy
     * @return overridden strategy
     */
    default TempStrategy adjustTempStrategy(TempStrategy tempStrategy) {
        return tempStrategy;
    }

}
