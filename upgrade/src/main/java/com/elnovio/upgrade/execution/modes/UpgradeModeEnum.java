/*
 * Maps each upgrade mode to the TempStrategy class that handles its temp installation; constants
 * keep only the class and ask the supplied ObjectFactory for an instance on each tempStrategy
 * call.
 */
package com.elnovio.upgrade.execution.modes;

import com.elnovio.upgrade.execution.ObjectFactory;
import com.elnovio.upgrade.execution.TempStrategy;
import com.elnovio.upgrade.execution.UpgradeMode;

public enum UpgradeModeEnum implements UpgradeMode {

    create(Create.class),
    append(Append.class),
    overwrite(Overwrite.class),
    clean(Clean.class),
    update(Update.class);

    private final Class<? extends TempStrategy> tempStrategy;

    UpgradeModeEnum(Class<? extends TempStrategy> tempStrategy) {
        this.tempStrategy = tempStrategy;
    }

    @Override
    public TempStrategy tempStrategy(ObjectFactory factory) {
        return factory.create(tempStrategy);
    }
}
