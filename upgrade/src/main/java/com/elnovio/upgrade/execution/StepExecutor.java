/*
 * Declares how enabled upgrade steps are run, each through a caller-supplied callback.
 */
package com.elnovio.upgrade.execution;

import com.elnovio.upgrade.steps.UpgradeStep;

import java.util.List;
import java.util.function.Consumer;

public interface StepExecutor {

    void executeAll(List<UpgradeStep> enabledSteps, Consumer<UpgradeStep> runStep);
}
