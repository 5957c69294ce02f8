/*
 * Comments out the selected merge node, or its "#text" or "#self" feature, by setting its target
 * content's resolution to COMMENTED. It then rebuilds the node's text and puts the caret back
 * where it was. The action is offered only for merge types whose serializer is an XmlSerializer.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.XmlSerializer;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

public class CommentFeatureAction extends AbstractNodeAction implements MergeTypeAware {
  public CommentFeatureAction(TextTreeEditor editor) {
    super(editor);
    String name = SmartMergeBundle.message("menu.edit.commentOut");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(LARGE_ICON_KEY, SmartMergeIcons.COMMENT_NODE_ICON);
  }

  @Override
  public void updateEnabled(ModelObject source) {
    // It is enabled only for a MergeNode or a pointer to the "#text" or "#self" feature, and never
    // for the root node (no parent) or content that is already COMMENTED; any other attribute
    // pointer keeps it disabled.
    boolean commentingSupported = source instanceof MergeNode || isNameOrText(source);
    Mergeable mergeable = getTargetContent(source);
    setEnabled(source.getMergeNode().getParent() != null && commentingSupported && mergeable.getResolution() != Resolution.COMMENTED);
  }

  private boolean isNameOrText(ModelObject source) {
    if (source instanceof FeatureContentPointer) {
      String featureName = ((FeatureContentPointer) source).getFeatureName();
      return "#text".equals(featureName) || "#self".equals(featureName);
    }
    return false;
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    // The caret's offset inside the feature is taken before the rebuild regenerates the text, and
    // navigateTo restores it afterwards.
    int delta = _editor.deltaInsideFeature(source);
    
    Mergeable content = getTargetContent(source);
    content.setResolution(Resolution.COMMENTED);

    _editor.getDocument().rebuildFromModel(source.getMergeNode());
    _editor.navigateTo(source, delta);
    return true;
  }

  @Override
  public boolean supportsMergeType(MergeType mergeType) {
    return mergeType.serializer() instanceof XmlSerializer;
  }
}
