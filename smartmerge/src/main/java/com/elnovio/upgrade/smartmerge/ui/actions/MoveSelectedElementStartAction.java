/*
 * Starts moving an element. It saves the editor cursor and switches to a crosshair, stores the
 * selected node's key as the move source in the shared application state, and fires an update
 * event on each editor's root. The static getMoveSource and setMoveSource are how the complete and
 * cancel actions read and clear that shared state.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeNodeImpl;
import com.elnovio.upgrade.smartmerge.structure.storage.ActionCoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeKey;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

import javax.swing.Action;

public class MoveSelectedElementStartAction extends AbstractNodeAction {

  private final MergeEditors _editors;
  private final View<ApplicationState> _applicationState;

  public MoveSelectedElementStartAction(TextTreeEditor editor, MergeEditors editors, View<ApplicationState> applicationState) {
    super(editor, ActionCoalesceCondition.forStartAction(MoveSelectedElementCompleteAction.class));
    _editors = editors;
    _applicationState = applicationState;
    putValue(Action.NAME, SmartMergeBundle.message("menu.edit.moveSelectedElementStart"));
    putValue(Action.SHORT_DESCRIPTION, SmartMergeBundle.message("menu.edit.moveSelectedElementStart"));
  }

  /**
   * Only the key is kept in state; each call wraps it in a new MergeNodeImpl over the merge
   * document view, so callers must compare nodes by key. Returns null when no move is pending.
   */
  public static MergeNode getMoveSource(View<ApplicationState> stateHolder) {
    MergeNodeKey key = stateHolder.state().moveSource();
    return key != null ? new MergeNodeImpl(ApplicationState.mergeDocumentView(stateHolder), key) : null;
  }

  protected static void setMoveSource(View<ApplicationState> stateHolder, MergeNode value) {
    // Passing null stores a null key, which ends the pending move.
    stateHolder.update(state -> state.withMoveSource(value != null ? value.key() : null));
  }

  @Override
  public void updateEnabled(ModelObject source) {
    // The root cannot be moved, and the action is disabled while the tree mapping has a
    // comparator.
    setEnabled(!MergeEditors.hasComparator(_editor) && source.getMergeNode().getParent() != null);
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    // The cursor is saved first so that the cancel and complete actions can restore it.
    MoveSelectedElementCompleteAction.setMovingCursor(_editor);
    setMoveSource(_applicationState, source.getMergeNode());
    _editors.getAllEditors().forEach(e -> {
      e.getDocument().fireUpdateEvent(MergeEditors.getRoot(e));
    });
    return true;
  }
}
