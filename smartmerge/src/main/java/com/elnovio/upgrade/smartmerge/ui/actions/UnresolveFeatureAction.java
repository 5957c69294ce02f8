/*
 * Marks a conflicting feature as unresolved again. The action is enabled only for non-root nodes
 * whose target content is a conflict with a resolution other than UNRESOLVED. Performing it sets
 * the resolution, rebuilds the document from the node and navigates back to it.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

public class UnresolveFeatureAction extends AbstractNodeAction {
  public UnresolveFeatureAction(final TextTreeEditor editor) {
    super(editor);
    String name = SmartMergeBundle.message("menu.edit.mark.unresolved");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
  }

  @Override
  public void updateEnabled(ModelObject source) {
    Mergeable mergeable = getTargetContent(source);
    setEnabled(source.getMergeNode().getParent() != null &&
               mergeable.getResolution() != Resolution.UNRESOLVED &&
               mergeable.getMergeStatus().isConflict());
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    // The caret's offset inside the feature is captured before the rebuild, so navigateTo can
    // restore the caret to the same relative spot afterwards.
    int delta = _editor.deltaInsideFeature(source);
    getTargetContent(source).setResolution(Resolution.UNRESOLVED);
    _editor.getDocument().rebuildFromModel(source.getMergeNode());
    _editor.navigateTo(source, delta);
    return true;
  }
}
