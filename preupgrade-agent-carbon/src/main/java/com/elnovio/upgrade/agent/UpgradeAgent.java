/*
 * Agent entry point for the Carbon release: premain installs the Carbon logger, then hands control
 * to the shared agent startup, which later calls the overrides below to supply the class patchers,
 * enter the plugin tools, authenticate as the su user and provide the release traits.
 */
package com.elnovio.upgrade.agent;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginToolsImpl;
import com.elnovio.upgrade.agent.carbon.CarbonReleaseTraits;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.agent.logging.UpgradeLoggers;
import com.elnovio.upgrade.bytecode.CarbonCodePatcherProvider;
import com.elnovio.upgrade.bytecode.ClassesPatcherProvider;
import com.elnovio.upgrade.common.products.Release;

import java.lang.instrument.Instrumentation;

public class UpgradeAgent extends AbstractUpgradeAgent {

    public static void premain(String agentArgs, Instrumentation inst) throws Exception {
        // Set before premainInternal so that messages from the upgrade steps go to the product
        // logger.
        UpgradeLoggers.setUpgradeLogger(new CarbonLogger());
        new UpgradeAgent().premainInternal(agentArgs, inst);
    }

    @Override
    protected ClassesPatcherProvider createProvider() {
        return new CarbonCodePatcherProvider();
    }

    @Override
    protected void initPluginTools() {
        PluginToolsImpl.init();
        PluginToolsImpl.getPluginToolsImpl().enter();
    }

    @Override
    protected void setupServiceToken() {
        // The token created from the su user's id becomes the common service token, so the upgrade
        // steps run after it is set act as that user.
        final Key superuserId = PLDependencies.getUserFinder().findByCredentialName("su").getId();
        PLDependencies.getCommonDependencies().setServiceToken(PLDependencies.getServiceTokenManager().createAuthenticatedToken(superuserId));
    }

    @Override
    protected Release getRelease() {
        return Release.CARBON;
    }

    @Override
    protected ReleaseTraits createTraits() {
        return new CarbonReleaseTraits();
    }
}
