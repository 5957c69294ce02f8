/*
 * Temp strategy that copies the source configuration into the temp installation on populate and
 * deletes the temp directory on cleanup, both through the shared ConfigurationFileUtils.
 */
package com.elnovio.upgrade.execution.modes;

import com.elnovio.upgrade.execution.TempStrategy;
import com.elnovio.upgrade.products.versions.Installation;

import javax.inject.Inject;

final class Clean implements TempStrategy {

    private final ConfigurationFileUtils fileUtils;

    @Inject
    Clean(ConfigurationFileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }

    @Override
    public void populate(Installation temp) {
        fileUtils.copySourceConfig(temp.getRoot());
    }

    @Override
    public void cleanup(Installation temp) {
        fileUtils.deleteTemp(temp.getRoot());
    }
}
