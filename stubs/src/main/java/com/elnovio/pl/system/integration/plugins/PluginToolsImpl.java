// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.integration.plugins;

public class PluginToolsImpl {
  private static PluginToolsImpl _instance;
  private int _depth;
  public static synchronized void init() { if (_instance == null) _instance = new PluginToolsImpl(); }
  public static PluginToolsImpl getPluginToolsImpl() { return _instance; }
  public void enter() { _depth++; }
  public void exit() { _depth--; }
}
