// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.integration.plugins;

public interface PluginConfig {
  boolean isPluginEnabled(String pluginName);
  Object getPlugin(String pluginName);
}
