// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.api.system;

public class PCConfigParameters {
  public static final ConfigParameter ExternalProductModelDirectory = new ConfigParameter("ExternalProductModelDirectory");
}
