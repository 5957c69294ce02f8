/*
 * Temp strategy that fills the temp installation from the source configuration without replacing
 * files already present there; it overrides only populate.
 */
package com.elnovio.upgrade.execution.modes;

import com.elnovio.upgrade.execution.TempStrategy;
import com.elnovio.upgrade.products.versions.Installation;

import javax.inject.Inject;

class Append implements TempStrategy {

    private final ConfigurationFileUtils fileUtils;

    @Inject
    Append(ConfigurationFileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }

    @Override
    public void populate(Installation temp) {
        fileUtils.appendSourceConfig(temp.getRoot());
    }
}
