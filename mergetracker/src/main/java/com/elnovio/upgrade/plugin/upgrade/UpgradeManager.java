/*
 * Reports whether merging is active and the installation pair, if one is known.
 */
package com.elnovio.upgrade.plugin.upgrade;

import io.vavr.control.Option;

public interface UpgradeManager {
    boolean isMerging();

    Option<Installations> installations();
}
