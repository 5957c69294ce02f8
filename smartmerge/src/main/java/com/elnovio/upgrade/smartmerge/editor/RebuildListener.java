package com.elnovio.upgrade.smartmerge.editor;

import com.elnovio.upgrade.smartmerge.texttree.UpdateResult;

import java.util.EventListener;
import java.util.List;

/**
 * Receives paired notifications around each rebuild of editor content.
 */
public interface RebuildListener extends EventListener {
  /**
   * Notify listeners about rebuild and update of editor content.
   * @param before changes before update
   */
  void before(List<UpdateResult> before);

  /**
   * Notify listeners about rebuild and update of editor content.
   * @param after changes after update
   */
  void after(List<UpdateResult> after);
}
