// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.system.server;

public enum Runlevel {
  SHUTDOWN, STARTING, NODAEMONS, DAEMONS, MULTIUSER;
}
