/*
 * Holds an Inserter that can be replaced after construction. The field is volatile, so a
 * replacement written by one thread is visible to later reads from other threads.
 */
package com.elnovio.upgrade.smartmerge.merge;

/**
 * Allows updating the nested Inserter.
 */
final class MutableHolder implements InserterHolder {

  private volatile Inserter inserter;

  static InserterHolder mutableHolder(Inserter inserter) {
    return new MutableHolder(inserter);
  }

  private MutableHolder(Inserter inserter) {
    this.inserter = inserter;
  }

  @Override
  public Inserter inserter() {
    return inserter;
  }

  @Override
  public void updateInserter(Inserter inserter) {
    this.inserter = inserter;
  }
}
