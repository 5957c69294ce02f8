// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.pl.persistence.core;

public interface Bean {
  gw.pl.persistence.core.Key getID();
}
