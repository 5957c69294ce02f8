/*
 * Entry point of the Java agent for the Emerald release. premain installs the SLF4J-backed logger,
 * then hands control to the inherited premainInternal. The overridden hooks supply the
 * Emerald-specific pieces: the code patcher provider, the release traits, the release constant and
 * the service token setup.
 */
package com.elnovio.upgrade.agent;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.upgrade.agent.emerald.EmeraldReleaseTraits;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.agent.logging.UpgradeLoggers;
import com.elnovio.upgrade.bytecode.ClassesPatcherProvider;
import com.elnovio.upgrade.bytecode.EmeraldCodePatcherProvider;
import com.elnovio.upgrade.common.products.Release;

import gw.pl.persistence.core.Key;

import java.lang.instrument.Instrumentation;

public class UpgradeAgent extends AbstractUpgradeAgent {

  public static void premain(String args, Instrumentation inst) throws Exception {
    // Installed before premainInternal runs, so any logging done while it runs goes through
    // EmeraldLogger.
    UpgradeLoggers.setUpgradeLogger(new EmeraldLogger());
    new UpgradeAgent().premainInternal(args, inst);
  }

  @Override
  protected ClassesPatcherProvider createProvider() {
    return new EmeraldCodePatcherProvider();
  }

  @Override
  protected void initPluginTools() {
  }

  @Override
  protected void setupServiceToken() {
    // Finds the user with credential name "su" and makes an authenticated token for that user's ID
    // the common service token.
    Key superuserId = PLDependencies.getUserFinder().findByCredentialName("su").getID();
    PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(superuserId));
  }

  @Override
  protected Release getRelease() {
    return Release.EMERALD;
  }

  @Override
  protected ReleaseTraits createTraits() {
    return new EmeraldReleaseTraits();
  }
}
