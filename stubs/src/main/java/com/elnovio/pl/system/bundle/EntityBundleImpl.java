// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.bundle;

public class EntityBundleImpl implements EntityBundle {
  public EntityBundle getSafeBundle() { return this; }
}
