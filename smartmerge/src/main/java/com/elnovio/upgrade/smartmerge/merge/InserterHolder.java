/*
 * Exposes an Inserter for reading and lets callers swap in another.
 */
package com.elnovio.upgrade.smartmerge.merge;

public interface InserterHolder {
  Inserter inserter();
  void updateInserter(Inserter inserter);
}
