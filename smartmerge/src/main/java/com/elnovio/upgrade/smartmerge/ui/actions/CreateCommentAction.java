/*
 * Inserts an empty comment node among the selected node's siblings, at the selected node's index,
 * and marks it with an empty "#comment" attribute. It then rebuilds the parent's text, focuses the
 * editor and puts the caret in the comment's "#text" feature. The action is bound to Ctrl/Cmd+M
 * and offered only for XML-serialized merge types.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.XmlSerializer;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CreateCommentAction extends AbstractNodeAction implements MergeTypeAware {
  
  public CreateCommentAction(TextTreeEditor editor) {
    super(editor);
    String name = SmartMergeBundle.message("menu.edit.addComment");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    putValue(LARGE_ICON_KEY, SmartMergeIcons.COMMENT_ICON);
  }

  @Override
  public void updateEnabled(ModelObject source) {
    // The root has no parent and so no sibling list to insert into, so the action is disabled
    // there.
    setEnabled(source.getMergeNode().getParent() != null);
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    MergeNode mergeNode = source.getMergeNode();
    // The selected node's index among its siblings is the insertion index; for example, a node at
    // index 2 makes createChild(2, "") with the comment.
    int pos = mergeNode.getParent().getChildren().indexOf(mergeNode);
    MergeNode comment = mergeNode.getParent().createChild(pos, "");
    comment.setAttribute("#comment", "");
    // The rebuild starts at the parent, not the node, because it is the parent's child list that
    // changed.
    _editor.getDocument().rebuildFromModel(mergeNode.getParent());
    _editor.requestFocus();
    _editor.navigateTo(new FeatureContentPointer(comment, "#text"), 0);

    return true;
  }

  @Override
  public boolean supportsMergeType(MergeType mergeType) {
    return mergeType.serializer() instanceof XmlSerializer;
  }
}
