// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.config;

public class PLConfigResourceKeys {
  public static final ConfigResourceKey PLUGIN_REGISTRY_DIR = new ConfigResourceKey("plugins/registry");
}
