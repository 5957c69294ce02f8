package com.elnovio.upgrade.upgrade;

import com.google.common.io.ByteSource;
import com.elnovio.upgrade.PreupgradeBundle;
import com.elnovio.upgrade.common.data.DataPredicate;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.inject.PreupgradeAgentSource;
import com.elnovio.upgrade.products.MemorySettings;
import com.elnovio.upgrade.products.config.ConfigUpdater;
import com.elnovio.upgrade.products.config.Configs;
import com.elnovio.upgrade.products.server.Ports;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.util.EnvironmentVerifier;
import com.elnovio.upgrade.util.FileChangeTracker;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The preupgrade runner is responsible for executing the automated upgrade of a single Elnovio installation.
 * It reverts the changes made by the upgrade procedure afterwards to leave the source installation root
 * unmodified.
 */
public class PreupgradeRunner {
   private static final Logger LOGGER = LoggerFactory.getLogger(PreupgradeRunner.class);

   @Inject
   public PreupgradeRunner(@NotNull ConfigUpdater configUpdater,
                           @PreupgradeAgentSource @NotNull ByteSource agent,
                           @NotNull Installation installation,
                           @NotNull FileChangeTracker changeTracker,
                           @NotNull PreupgradeStepRunner stepRunner,
                           @NotNull MemorySettings memorySettings,
                           @NotNull EnvironmentVerifier environmentVerifier) {
      _agent = agent;
      _configUpdater = configUpdater;
      _installation = installation;
      _changeTracker = changeTracker;
      _stepRunner = stepRunner;
      _memorySettings = memorySettings;
      _environmentVerifier = environmentVerifier;
   }

   /**
    * Failures are reported through callback.upgradeFailed and never thrown. Tracked file changes
    * are reverted on every path, including an early return.
    */
   public void runUpgrade(Ports ports, PreupgradeCallback callback, StepProvider stepProvider, boolean baseUpgrade) {
      try {
         // verify the sanity of the local machine configuration
         String env = _environmentVerifier.verifyEnvironment();
         // A non-null result is the failure message. Returning here writes no files, but the
         // finally block still reverts.
         if (env != null) {
            callback.upgradeFailed(env, null);
            return;
         }

         // write the embedded agent to a temporary directory
         String agentPath = UpgradeCoreFileUtil.writeTemporaryFile(_installation.getRoot(), "tmp/src-upgrade",
                                                                   "agent", ".jar", _agent.read());

         // Stays true for non-base upgrades, so those always copy the base configs.
         boolean copyBaseConfig = true;
         Module top;
         if (baseUpgrade) {
            // use the base modules as the basis for the upgrade
            top = _configUpdater.setupBaseModulesAsTarget();
            // Base configs are copied only for releases declared before EMERALD. This relies on
            // the declaration order of the Release enum.
            copyBaseConfig = _installation.getProductInfo().getRelease().ordinal() < Release.EMERALD.ordinal();
         }
         else {
            // otherwise upgrade the customer configuration module
            top = _installation.getModuleGraph().getCustomerConfigurationModule();
         }
         if (copyBaseConfig) {
            // make sure the key base config, database and jetty files are present
            copyCrucialBaseConfigs(top);
         }
         // Runs after the copy, so the port, database and memory updates apply to the copied
         // files.
         configureTopModule(ports, top);

         // run the upgrade steps provided by the step provider
         _stepRunner.runSteps(agentPath, ports, callback, stepProvider);
      }
      catch (Exception e) {
         // Restores the interrupt flag, which is cleared when InterruptedException is thrown.
         if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
         }
         callback.upgradeFailed(PreupgradeBundle.message("preupgrade.failure", e.toString()), e);
      }
      finally {
         // A failed revert is only logged, so it never replaces the reported outcome.
         try {
            _changeTracker.revertChanges();
         }
         catch (Exception e) {
            LOGGER.warn("Failed to remove leftover upgrade-related server settings under " + _installation.getRoot(), e);
         }
      }
   }

   /**
    * Configures the current installation root for being upgraded with this class.
    */
   private void configureTopModule(Ports ports, Module configModule) throws Exception {
      // add the necessary seeds for the memory settings
      _configUpdater.generateMemorySettings(configModule, _memorySettings);

      // reset the database location
      _configUpdater.updateDatabaseLocation(configModule, null);

      // explicitly update the config with the ports we allocated to this server process
      _configUpdater.updateJettyPorts(configModule, ports);

      // no need to populate the preload with sample data, we're not interested in it during the upgrade
      _configUpdater.updatePreload(configModule, "# intentionally empty for upgrade\n");

      // copy everything we need from the api stubs folder to properly bootstrap the source root
      ProductInfo productInfo = _installation.getProductInfo();
      // Limits the copied stubs to the installation's product, release and version.
      _configUpdater.copyApiStubs(configModule, new DataPredicate(productInfo.getProduct(),
            productInfo.getRelease(), productInfo.getVersion()));
   }

   /**
    * Uses the top module and every module after it in the graph's list. If topModule is not in the
    * list, indexOf returns -1 and subList throws.
    */
   private void copyCrucialBaseConfigs(Module topModule) throws IOException {
      List<Module> modules = _installation.getModuleGraph().getModules();
      int pos = modules.indexOf(topModule);
      List<Module> modulesStack = modules.subList(pos, modules.size());

      // Copies go through the change tracker, so runUpgrade reverts them at the end.
      Configs.copyBaseConfiguration(modulesStack, _changeTracker, "config/config.xml");
      Configs.copyBaseConfiguration(modulesStack, _changeTracker, "config/database-config.xml");
      Configs.copyBaseConfiguration(modulesStack, _changeTracker, "etc/jetty.properties");
   }

   @NotNull
   private final ByteSource _agent;
   @NotNull
   private final ConfigUpdater _configUpdater;
   @NotNull
   private final Installation _installation;
   @NotNull
   private final FileChangeTracker _changeTracker;
   @NotNull
   private final PreupgradeStepRunner _stepRunner;
   @NotNull
   private final MemorySettings _memorySettings;
   @NotNull
   private final EnvironmentVerifier _environmentVerifier;
}
