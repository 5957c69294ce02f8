/*
 * Storage that DefaultUpgradeSettings reads from and writes to for state.
 */
package com.elnovio.upgrade.plugin.settings;

public interface UpgradeSettingsRepository {
    void loadState(UpgradeSettingsState state);

    UpgradeSettingsState getState();
}
