/*
 * Keeps the settings in a volatile field and clones on every read and write, so callers never
 * share the stored object.
 */
package com.elnovio.upgrade.plugin.settings;

public class InMemSettingsRepository implements UpgradeSettingsRepository {
    private volatile UpgradeSettingsState state = new UpgradeSettingsState();

    @Override
    public void loadState(UpgradeSettingsState state) {
        this.state = state.clone();
    }

    @Override
    public UpgradeSettingsState getState() {
        return this.state.clone();
    }
}
