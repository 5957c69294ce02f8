/*
 * Marks the selected content as DELETED, rebuilds the node's text and puts the caret back at its
 * former offset inside the feature. It does not implement MergeTypeAware, so unlike the comment
 * and create actions it carries no XML-only check.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

public class DeleteFeatureAction extends AbstractNodeAction {
  public DeleteFeatureAction(TextTreeEditor editor) {
    super(editor);
    String name = SmartMergeBundle.message("menu.edit.delete");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(LARGE_ICON_KEY, SmartMergeIcons.DELETE_NODE_ICON);
  }

  @Override
  public void updateEnabled(ModelObject source) {
    Mergeable mergeable = getTargetContent(source);
    // It is disabled for the top-level element and for content that is already DELETED.
    setEnabled(!isTopLevelElement(source) && mergeable.getResolution() != Resolution.DELETED);
  }

  /**
   * Only the root node itself, or a pointer to the root's "#self" feature, counts as top level; a
   * pointer to any other feature of the root, such as an attribute, can still be deleted.
   */
  private boolean isTopLevelElement(ModelObject source) {
    return (source instanceof MergeNode
        || source instanceof FeatureContentPointer && "#self".equals(((FeatureContentPointer) source).getFeatureName()))
        && source.getMergeNode().getParent() == null;
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    // The offset is captured before the rebuild regenerates the text, so navigateTo can restore
    // the caret within the same feature.
    int delta = _editor.deltaInsideFeature(source);

    Mergeable content = getTargetContent(source);
    content.setResolution(Resolution.DELETED);

    _editor.getDocument().rebuildFromModel(source.getMergeNode());
    _editor.navigateTo(source, delta);
    return true;
  }
}
