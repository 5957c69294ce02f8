package com.elnovio.upgrade.steps;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface UpgradeStep extends UpgradeAction {

    /**
     * Metadata describing this upgrade step
     */
    StepMetadata metadata();

    /**
     * Used for readability and simple grouping
     */
    @NotNull String name();

    /**
     * Must output a short but meaningful description of the step
     */
    @NotNull String description();

    /**
     * Leaf steps have no children; StopOnFailureStepList returns its sub-steps.
     */
    default @NotNull List<UpgradeStep> children() {
        return Collections.emptyList();
    }
}
