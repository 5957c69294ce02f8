/*
 * Callbacks around a merge tree update; only updateEnd must be implemented.
 */
package com.elnovio.upgrade.plugin.merge;

public interface MergeTreeUpdateListener {

  default void updateStart() {
  }

  void updateEnd();
}
