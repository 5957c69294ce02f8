/*
 * Builds an UpgradeManager from an Installations value; DefaultUpgradeManager's constructor fits
 * this shape.
 */
package com.elnovio.upgrade.utils;

import com.elnovio.upgrade.plugin.upgrade.Installations;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;

public interface UpgradeManagerFactory {

    UpgradeManager apply(Installations installations);
}
