/*
 * Java agent entry point that installs DiamondLogger as the upgrade logger and then hands control
 * to the inherited premainInternal. The overridden hooks supply this release's patcher provider,
 * release value, traits, plugin setup and service token.
 */
package com.elnovio.upgrade.agent;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginToolsImpl;
import com.elnovio.upgrade.agent.diamond.DiamondReleaseTraits;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.agent.logging.UpgradeLoggers;
import com.elnovio.upgrade.bytecode.ClassesPatcherProvider;
import com.elnovio.upgrade.bytecode.DiamondCodePatcherProvider;
import com.elnovio.upgrade.common.products.Release;

import java.lang.instrument.Instrumentation;

public class UpgradeAgent extends AbstractUpgradeAgent {

  public static void premain(String agentArgs, Instrumentation inst) throws Exception {
    // The logger is installed before premainInternal runs, so anything the base agent logs during
    // startup already goes through DiamondLogger.
    UpgradeLoggers.setUpgradeLogger(new DiamondLogger());
    new UpgradeAgent().premainInternal(agentArgs, inst);
  }

  @Override
  protected ClassesPatcherProvider createProvider() {
    return new DiamondCodePatcherProvider();
  }

  @Override
  protected void initPluginTools() {
    // A thread-local bundle is set first, so it is already available on this thread when
    // PluginToolsImpl.init runs.
    ThreadLocalBundleProvider.set(new EntityBundleImpl().getSafeBundle());
    PluginToolsImpl.init();
  }

  @Override
  protected void setupServiceToken() {
    // Looks up the user with credential name "su" and registers an authenticated service token
    // built from that user's id.
    Key superuserId = PLDependencies.getUserFinder().findByCredentialName("su").getId();
    PLDependencies.getCommonDependencies()
        .setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(superuserId));
  }

  @Override
  protected Release getRelease() {
    return Release.DIAMOND;
  }

  @Override
  protected ReleaseTraits createTraits() {
    return new DiamondReleaseTraits();
  }

}
