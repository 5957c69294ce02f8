package com.elnovio.upgrade.agent;

import com.google.common.io.ByteSource;
import com.elnovio.upgrade.common.products.Release;

import java.io.IOException;

/**
 * Locates a fully configured preupgrade agent.
 */
public interface PreupgradeAgentLocator {
  /**
   * Returns the agent jar contents for the given release, or throws IOException.
   */
  ByteSource locateAgent(Release release) throws IOException;
}
