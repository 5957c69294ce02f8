// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.server;

public class Version {
  private static String _appName = "Server";
  public static void setAppName(String appName) { _appName = appName; }
  public static String getAppName() { return _appName; }
}
