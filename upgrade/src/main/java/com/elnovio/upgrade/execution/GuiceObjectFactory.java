/*
 * Builds objects for the upgrade by asking the injected Guice injector for an instance of the
 * requested class.
 */
package com.elnovio.upgrade.execution;

import com.google.inject.Injector;

import javax.inject.Inject;

final class GuiceObjectFactory implements ObjectFactory {
    private final Injector injector;

    @Inject
    public GuiceObjectFactory(Injector injector) {
        this.injector = injector;
    }

    @Override
    public <T> T create(Class<? extends T> type) {
        return injector.getInstance(type);
    }
}
