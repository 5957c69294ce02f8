/*
 * Holds one Inserter fixed at construction and hands it back on request; any attempt to replace it
 * throws UnsupportedOperationException instead of changing it.
 */
package com.elnovio.upgrade.smartmerge.merge;

class ImmutableHolder implements InserterHolder {
  private final Inserter inserter;

  static InserterHolder immutableHolder(Inserter inserter) {
    return new ImmutableHolder(inserter);
  }

  private ImmutableHolder(Inserter inserter) {
    this.inserter = inserter;
  }

  @Override
  public Inserter inserter() {
    return inserter;
  }

  @Override
  public void updateInserter(Inserter inserter) {
    throw new UnsupportedOperationException();
  }
}
