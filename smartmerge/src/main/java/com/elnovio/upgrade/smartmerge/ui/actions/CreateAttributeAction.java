/*
 * Asks the user for an attribute name and adds that attribute to the selected node with an empty
 * value, status ADDED_USER and resolution KEPT. It then rebuilds the node's text and puts the
 * caret at the start of the new attribute. The action is offered only for XML-serialized merge
 * types.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.google.common.base.Strings;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.XmlSerializer;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CreateAttributeAction extends AbstractNodeAction implements MergeTypeAware {

  public CreateAttributeAction(TextTreeEditor editor) {
    super(editor);
    String name = SmartMergeBundle.message("menu.edit.createAttribute");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
  }

  @Override
  public void updateEnabled(ModelObject source) {
    // Always enabled, even on the root node, unlike the comment and delete actions, which require
    // a parent.
    setEnabled(true);
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, _editor);
    // The dialog has no choice list (null), so it shows a free text field prefilled with an empty
    // string, and the result is a String or null.
    String attributeName = (String)JOptionPane.showInputDialog(
        frame,
        SmartMergeBundle.message("menu.edit.createAttribute.message"),
        SmartMergeBundle.message("menu.edit.createAttribute.title"),
        JOptionPane.QUESTION_MESSAGE,
        SmartMergeIcons.COMMENT_ICON,
        null,
        "");

    // Cancelling gives null and confirming an empty field gives "", and both return false without
    // touching the model.
    if (Strings.isNullOrEmpty(attributeName)) {
      return false;
    }

    MergeNode mergeNode = source.getMergeNode();
    // The trait for the typed name is updated through a function on its content, so the value,
    // merge status and resolution are set in one step.
    mergeNode.updateTrait(attributeName, content -> content
        .withValue("")
        .withMergeStatus(MergeStatus.ADDED_USER)
        .withResolution(Resolution.KEPT));

    _editor.getDocument().rebuildFromModel(mergeNode);
    // The caret goes to offset 0 of the new attribute, so the user can type its value directly.
    _editor.navigateTo(new FeatureContentPointer(mergeNode, attributeName), 0);
    return true;
  }

  @Override
  public boolean supportsMergeType(MergeType mergeType) {
    return mergeType.serializer() instanceof XmlSerializer;
  }
}
