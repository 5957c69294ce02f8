/*
 * Runs each step a StepProvider yields against a server started with the agent.
 */
package com.elnovio.upgrade.upgrade;

import com.elnovio.upgrade.products.server.Ports;

public interface PreupgradeStepRunner {
   void runSteps(String agentPath, Ports ports, PreupgradeCallback callback,
                 StepProvider stepProvider) throws Exception;
}
