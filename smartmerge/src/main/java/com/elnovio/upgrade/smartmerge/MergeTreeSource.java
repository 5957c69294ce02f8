/*
 * Abstracts where a merge tree comes from, with a display title and location.
 */
package com.elnovio.upgrade.smartmerge;

import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

public interface MergeTreeSource {
  MergeNodeTree parseNode() throws Exception;

  String getTitle();

  String getLocation();
}
