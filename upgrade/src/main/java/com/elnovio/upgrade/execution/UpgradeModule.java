/*
 * Sets up Guice bindings for step execution. The two step repositories are eager singletons,
 * created when the injector starts, and object creation goes through the injector.
 */
package com.elnovio.upgrade.execution;

import com.google.inject.AbstractModule;
import com.elnovio.upgrade.steps.StepsRepository;
import com.elnovio.upgrade.steps.UpgradeSteps;
import com.elnovio.upgrade.steps.UpgradeStepsRepository;
import com.elnovio.upgrade.steps.infrastructure.YamlStepsRepository;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;

/**
 * Issues bindings for the upgrade steps execution.
 */
public final class UpgradeModule extends AbstractModule {

    @Override
    public void configure() {
        bind(StepsRepository.class).to(YamlStepsRepository.class).asEagerSingleton();
        bind(UpgradeStepsRepository.class).to(UpgradeSteps.class).asEagerSingleton();
        bind(ObjectFactory.class).to(GuiceObjectFactory.class);
        // Requests for UpgradeStepLogger resolve through whatever binding exists for
        // UpgradeExecutionLogger.
        bind(UpgradeStepLogger.class).to(UpgradeExecutionLogger.class);
    }
}
