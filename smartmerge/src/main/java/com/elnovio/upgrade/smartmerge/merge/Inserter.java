/*
 * Strategy that takes a prototype node and returns the node inserted for it.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;

public interface Inserter {
  MergeNode insertIntoMergeTree(MergeNode prototype);
}
