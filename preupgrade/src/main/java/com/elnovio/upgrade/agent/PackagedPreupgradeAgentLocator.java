/*
 * Finds the preupgrade agent jar for a release among the classpath resources and exposes it as a
 * Guava ByteSource.
 */
package com.elnovio.upgrade.agent;

import com.google.common.io.ByteSource;
import com.google.common.io.Resources;
import com.elnovio.upgrade.common.products.Release;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

public class PackagedPreupgradeAgentLocator implements PreupgradeAgentLocator {

  @Override
  public ByteSource locateAgent(Release release) throws IOException {
    // A release named CARBON, for example, maps to /agents/preupgrade-agent-carbon.jar, and
    // Locale.ROOT keeps the lowercasing the same in every default locale.
    String agentName = "/agents/preupgrade-agent-" + release.name().toLowerCase(Locale.ROOT) + ".jar";
    URL resource = Resources.getResource(getClass(), agentName);
    return Resources.asByteSource(resource);
  }
}
