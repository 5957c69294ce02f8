/*
 * Base for upgrade steps whose name and description both come from one metadata object, so
 * subclasses only supply execute.
 */
package com.elnovio.upgrade.steps;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class BaseUpgradeStep implements UpgradeStep {
    private final StepMetadata metadata;

    protected BaseUpgradeStep(StepMetadata metadata) {
        // Null is rejected here, so the final accessors below never dereference a null metadata.
        this.metadata = Objects.requireNonNull(metadata);
    }

    @Override
    public final StepMetadata metadata() {
        return metadata;
    }

    @NotNull
    @Override
    public final String name() {
        return metadata().name();
    }

    @NotNull
    @Override
    public final String description() {
        return metadata().descriptionWithProduct();
    }
}
