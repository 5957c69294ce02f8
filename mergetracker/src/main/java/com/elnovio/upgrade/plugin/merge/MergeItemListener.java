/*
 * Notified when merge items change; receives a supplier, so the listener decides whether to build
 * the collection.
 */
package com.elnovio.upgrade.plugin.merge;

import java.util.Collection;
import java.util.function.Supplier;

public interface MergeItemListener {
  void mergeItemChanged(Supplier<Collection<MergeItem>> mergeItems);
}
