/*
 * Exposes the editor's undo history as a toolbar action. Its enabled state mirrors canUndo and is
 * recomputed on every updateEnabled call, which ignores mode and object. After an undo it returns
 * keyboard focus to the editor so typing can continue there.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GlobalUndoAction extends AbstractAction implements UpdateableAction {
  private final TextTreeEditor _editor;

  public GlobalUndoAction(TextTreeEditor editor) {
    _editor = editor;
    String name = SmartMergeBundle.message("menu.edit.undo");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(LARGE_ICON_KEY, SmartMergeIcons.UNDO_ICON);
    // It is computed once here so the button starts in the right state before any external update
    // cycle calls updateEnabled.
    updateEnabled(ActionModes.DEFAULT, null);
  }

  @Override
  public void updateEnabled(ActionModes mode, ModelObject object) {
    setEnabled(_editor.canUndo());
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    _editor.undoLastAction();
    // Clicking the toolbar button takes focus away from the editor, so focus is requested back
    // after the undo.
    _editor.requestFocusInWindow();
  }
}
