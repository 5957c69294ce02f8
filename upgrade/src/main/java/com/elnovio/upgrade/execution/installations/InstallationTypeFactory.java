/*
 * Picks how installations are built from upgrade arguments; the two constants bind the factory to
 * the Partial and Complete constructors.
 */
package com.elnovio.upgrade.execution.installations;

import com.elnovio.upgrade.execution.InstallationType;
import com.elnovio.upgrade.execution.UpgradeArguments;

@FunctionalInterface
public interface InstallationTypeFactory {

    InstallationTypeFactory PARTIAL = Partial::new;

    InstallationTypeFactory COMPLETE = Complete::new;

    InstallationType create(UpgradeArguments arguments);
}
