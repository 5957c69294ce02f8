/*
 * Adapts one Installations value into an UpgradeManager whose merge flag is fixed at true.
 */
package com.elnovio.upgrade.utils;

import com.elnovio.upgrade.plugin.upgrade.Installations;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;

import io.vavr.control.Option;

public class DefaultUpgradeManager implements UpgradeManager {

    private final Installations installations;

    public DefaultUpgradeManager(Installations installations) {
        this.installations = installations;
    }

    @Override
    public boolean isMerging() {
        return true;
    }

    @Override
    public Option<Installations> installations() {
        // Option.of gives None if the constructor got null, so callers must handle an empty
        // result.
        return Option.of(installations);
    }
}
