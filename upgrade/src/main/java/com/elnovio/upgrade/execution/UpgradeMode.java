package com.elnovio.upgrade.execution;

/**
 * Chooses how temp is populated; Upgrade lets the installation type adjust the result.
 */
public interface UpgradeMode {
    /**
     * Returns strategy for populating the temp directory
     * @param objectFactory - factory to be used for constructing the strategy object
     * @return - populating strategy
     */
    TempStrategy tempStrategy(ObjectFactory objectFactory);
}
