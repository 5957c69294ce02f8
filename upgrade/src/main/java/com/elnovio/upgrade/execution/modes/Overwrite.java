/*
 * Temp strategy that copies the source configuration into the temp installation, logging copied
 * directories; unlike Clean it leaves cleanup to the interface's default method.
 */
package com.elnovio.upgrade.execution.modes;

import com.elnovio.upgrade.execution.TempStrategy;
import com.elnovio.upgrade.products.versions.Installation;

import javax.inject.Inject;

final class Overwrite implements TempStrategy {

    private final ConfigurationFileUtils fileUtils;

    @Inject
    Overwrite(ConfigurationFileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }


    @Override
    public void populate(Installation temp) {
        fileUtils.copySourceConfig(temp.getRoot());
    }
}
