package com.elnovio.upgrade.upgrade;

import com.elnovio.upgrade.common.protocol.UpgradeClient;
import com.elnovio.upgrade.common.protocol.commands.Step;
import com.elnovio.upgrade.products.server.Ports;
import com.elnovio.upgrade.products.server.Server;
import com.elnovio.upgrade.util.Timeouts;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of the {@link PreupgradeStepRunner}.
 */
public class DefaultPreupgradeStepRunner implements PreupgradeStepRunner {
   @Inject
   public DefaultPreupgradeStepRunner(@NotNull Server server, @NotNull Timeouts timeouts) {
      _server = server;
      _timeouts = timeouts;
   }

   /**
    * The client also serves as the killswitch passed to startServer. It is closed when the try
    * block exits, normally or by exception.
    */
   @Override
   public void runSteps(String agentPath, Ports ports, PreupgradeCallback callback,
                        StepProvider stepProvider) throws Exception {
      // connect to the process we'll start
      try (UpgradeClient upgradeClient = new UpgradeClient()) {

         // launch the server to upgrade with a Java agent running the upgrade driver
         _server.startServer("-javaagent:" + agentPath + "=" + upgradeClient.port(),
                             ports.isDebug(), callback, upgradeClient);

         // Both timeouts share one unit, e.g. a unit of seconds with a timeout of 30 gives 30000
         // ms.
         long statusTimeoutMillis = _timeouts.getTimeoutUnit().toMillis(_timeouts.getTimeout());
         long totalTimeoutMillis = _timeouts.getTimeoutUnit().toMillis(_timeouts.getLongOperationTimeout());

         // wait for the agent to start
         upgradeClient.accept(callback, statusTimeoutMillis);
         upgradeClient.awaitStarted(callback, statusTimeoutMillis, totalTimeoutMillis);

         // execute upgrade steps returned by the step provider
         Step stepCommand;
         // Steps run one at a time, in provider order, until the provider returns null.
         while ((stepCommand = stepProvider.nextStep()) != null) {
            upgradeClient.executeUpgradeStep(callback, stepCommand, statusTimeoutMillis, totalTimeoutMillis);
         }
      }
   }

   @NotNull
   private final Server _server;
   @NotNull
   private final Timeouts _timeouts;
}
