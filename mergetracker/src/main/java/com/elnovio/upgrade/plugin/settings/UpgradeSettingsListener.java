/*
 * Callback that DefaultUpgradeSettings.notifyStateChanged invokes with no arguments.
 */
package com.elnovio.upgrade.plugin.settings;

@FunctionalInterface
public interface UpgradeSettingsListener {
    void patternsUpdated();
}
