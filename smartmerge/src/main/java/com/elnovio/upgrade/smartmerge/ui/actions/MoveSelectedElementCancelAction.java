/*
 * Abandons a pending element move without changing the tree. It clears the insertion-point
 * highlight, restores the cursor saved when the move started, clears the move source in the
 * application state, and fires an update event on each editor's root. Its coalesce condition is
 * built for cancelling the complete action.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeDocumentHighlighter;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.storage.ActionCoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

import javax.swing.Action;

public class MoveSelectedElementCancelAction extends AbstractNodeAction {

  private final MergeEditors _editors;
  private final View<ApplicationState> _applicationState;

  public MoveSelectedElementCancelAction(TextTreeEditor editor, MergeEditors editors, View<ApplicationState> applicationState) {
    super(editor, ActionCoalesceCondition.forCancelAction(MoveSelectedElementCompleteAction.class));
    _editors = editors;
    _applicationState = applicationState;
    putValue(Action.NAME, SmartMergeBundle.message("menu.edit.moveSelectedElementCancel"));
    putValue(Action.SHORT_DESCRIPTION, SmartMergeBundle.message("menu.edit.moveSelectedElementCancel"));
  }

  @Override
  public void updateEnabled(ActionModes mode, ModelObject source) {
    // Outside MOVING_ELEMENT mode the action is always disabled, whatever the source.
    if (mode == ActionModes.MOVING_ELEMENT) {
      updateEnabled(source);
    } else {
      setEnabled(false);
    }
  }

  @Override
  public void updateEnabled(ModelObject source) {
    // Enabled only while a move source is stored in the application state.
    setEnabled(MoveSelectedElementStartAction.getMoveSource(_applicationState) != null);
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    TextTreeDocumentHighlighter highlighter = (TextTreeDocumentHighlighter) _editor.getHighlighter();
    highlighter.clearInsertionPointObject(_editor);
    // Puts back the cursor that setMovingCursor stored when the start action ran.
    MoveSelectedElementCompleteAction.restoreCursor(_editor);
    MoveSelectedElementStartAction.setMoveSource(_applicationState, null);
    // Every editor is notified, not just this one, because the move state is shared across all
    // four.
    _editors.getAllEditors().forEach(e -> {
      e.getDocument().fireUpdateEvent(MergeEditors.getRoot(e));
    });
    return true;
  }
}
