/*
 * Guice module that wires the preupgrade process. It binds the tools, timeouts and memory settings
 * passed to the constructor as fixed instances and maps the step runner and server interfaces to
 * default implementations. It also provides the release-specific config updater and the agent
 * bytes. Release, ModuleGraph and FileChangeTracker are not bound here and must come from other
 * modules. A system property chooses between the testing and packaged agent locators, and the
 * located agent is exposed as a ByteSource under the PreupgradeAgentSource annotation.
 */
package com.elnovio.upgrade.inject;

import com.google.common.io.ByteSource;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.elnovio.upgrade.agent.PackagedPreupgradeAgentLocator;
import com.elnovio.upgrade.agent.PreupgradeAgentLocator;
import com.elnovio.upgrade.agent.TestPreupgradeAgentLocator;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.products.MemorySettings;
import com.elnovio.upgrade.products.Tools;
import com.elnovio.upgrade.products.config.CarbonConfigUpdater;
import com.elnovio.upgrade.products.config.ConfigUpdater;
import com.elnovio.upgrade.products.config.DiamondConfigUpdater;
import com.elnovio.upgrade.products.config.EmeraldConfigUpdater;
import com.elnovio.upgrade.products.config.FerriteConfigUpdater;
import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.products.server.AntBasedServer;
import com.elnovio.upgrade.products.server.Server;
import com.elnovio.upgrade.upgrade.DefaultPreupgradeStepRunner;
import com.elnovio.upgrade.upgrade.PreupgradeRunner;
import com.elnovio.upgrade.upgrade.PreupgradeStepRunner;
import com.elnovio.upgrade.util.FileChangeTracker;
import com.elnovio.upgrade.util.Timeouts;

import java.io.IOException;

public class PreupgradeModule extends AbstractModule {

  /**
   * Read by Boolean.getBoolean, so only a property value of "true" (in any case) selects the
   * testing locator.
   */
  private static final String USE_JARS = "testing.useAgentJars";

  private final Tools _tools;
  private final Timeouts _timeouts;
  private final MemorySettings _memorySettings;

  public PreupgradeModule(Tools tools, Timeouts timeouts, MemorySettings memorySettings) {
    _tools = tools;
    _timeouts = timeouts;
    _memorySettings = memorySettings;
  }

  @Override
  protected void configure() {
    bind(Tools.class).toInstance(_tools);
    bind(Timeouts.class).toInstance(_timeouts);

    bind(MemorySettings.class).toInstance(_memorySettings);

    bind(PreupgradeStepRunner.class).to(DefaultPreupgradeStepRunner.class);

    // Untargeted binding that registers PreupgradeRunner explicitly, so Guice checks its
    // dependencies when the injector is created.
    bind(PreupgradeRunner.class);

    bind(Server.class).to(AntBasedServer.class);
  }

  @Provides
  @Singleton
  ConfigUpdater createConfigUpdater(Release release, ModuleGraph moduleGraph, FileChangeTracker fileChangeTracker) throws IOException {
    // Each listed release gets its own updater built on the same module graph and change tracker,
    // and the singleton scope shares one updater per injector.
    switch (release) {
      case CARBON:
        return new CarbonConfigUpdater(moduleGraph, fileChangeTracker);
      case DIAMOND:
        return new DiamondConfigUpdater(moduleGraph, fileChangeTracker);
      case EMERALD:
        return new EmeraldConfigUpdater(moduleGraph, fileChangeTracker);
      case FERRITE:
        return new FerriteConfigUpdater(moduleGraph, fileChangeTracker);
    }
    return null;
  }

  @Provides
  PreupgradeAgentLocator createAgentBuilder() {
    return useAgentTestingJars() ? new TestPreupgradeAgentLocator() : new PackagedPreupgradeAgentLocator();
  }

  /**
   * Singleton, so the agent is located once per injector and every injection of the annotated
   * ByteSource reuses that result.
   */
  @Provides
  @Singleton
  @PreupgradeAgentSource
  ByteSource createAgentPath(PreupgradeAgentLocator agentLocator, Release release) throws IOException {
    return agentLocator.locateAgent(release);
  }

  private boolean useAgentTestingJars() {
    return Boolean.getBoolean(USE_JARS);
  }
}
