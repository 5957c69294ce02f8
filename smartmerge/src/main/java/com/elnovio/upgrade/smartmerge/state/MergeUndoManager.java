/*
 * Adapts the text area's undo manager to the panel's UndoHistoryManager. Undo and redo step
 * through that history instead of RUndoManager's own edit list, then rebuild every merge editor
 * from the restored model and restore the saved view state. Text edits reported by the editors are
 * recorded in the history with a coalescing condition, so a run of typing or of backspacing
 * becomes one undo step. Each record also carries a function that recovers the merged caret
 * position from before the edit.
 */
package com.elnovio.upgrade.smartmerge.state;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.storage.CoalesceCondition;
import com.elnovio.upgrade.smartmerge.ui.AbstractSmartMergePanel;
import com.elnovio.upgrade.smartmerge.ui.ViewState;
import com.elnovio.upgrade.smartmerge.ui.actions.MergeEditors;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.fife.ui.rtextarea.RUndoManager;

public class MergeUndoManager extends RUndoManager {

    private final AbstractSmartMergePanel _mergePanel;

    public MergeUndoManager(AbstractSmartMergePanel mergePanel) {
        super(null);
        _mergePanel = mergePanel;
    }

    @Override
    public boolean canUndo() {
        // Undo is possible when stepping one entry back stays inside the history list. canRedo
        // checks one entry forward.
        return _mergePanel.getUndoHistory().canAdvance(-1);
    }

    @Override
    public boolean canRedo() {
        return _mergePanel.getUndoHistory().canAdvance(1);
    }

    @Override
    public boolean canUndoOrRedo() {
        return canUndo() || canRedo();
    }

    @Override
    public void redo() throws CannotRedoException {
        advance(1);
    }

    @Override
    public void undo() throws CannotUndoException {
        advance(-1);
    }

    /**
     * The history throws CannotUndoException or CannotRedoException when no step exists. Editors
     * are refreshed before the actions so the action states see the restored model.
     */
    private void advance(int delta) {
        ViewState viewState = _mergePanel.getUndoHistory().advance(delta);
        updateEditors(viewState);
        updateActions();
    }

    @Override
    public synchronized void undoOrRedo() throws CannotRedoException, CannotUndoException {
        // Redo is preferred whenever a redo step exists, which matches the name
        // getUndoOrRedoPresentationName shows.
        if (canRedo()) {
            redo();
        } else {
            undo();
        }
    }

    private void updateEditors(ViewState viewState) {
        AbstractSmartMergePanel mergePanel = _mergePanel;
        MergeEditors mergeEditors = mergePanel.getMergeEditors();
        // Every editor's document is rebuilt before any of the returned resync callbacks runs.
        // Each resync therefore happens only after all editors hold the restored model.
        List<Supplier<?>> resyncCallbacks = mergeEditors.getAllEditors().stream().map(editor -> editor.getDocument()
                .rebuildFromModelButDelayResync(MergeEditors.getRoot(editor)))
                .collect(Collectors.toList());
        resyncCallbacks.stream().forEach(Supplier::get);
        // The view state is restored last, once the documents match the model.
        mergePanel.restoreViewState(viewState);
    }

    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        // Only Swing document edits are added to the history. Other edit kinds only refresh the
        // actions.
        if (e.getEdit() instanceof AbstractDocument.DefaultDocumentEvent) {
            processDefaultDocumentEvent((AbstractDocument.DefaultDocumentEvent) e.getEdit());
        }
        // just to make sure the UI gets updated also when (for some reason)
        // we add undoable action that are not a document changes
        updateActions();
        updateGlobalActions();
    }

    private void processDefaultDocumentEvent(AbstractDocument.DefaultDocumentEvent edit) {
        CoalesceCondition condition;
        int delta;
        // An insert of 3 characters at offset 10 gives the span 10 to 13 and a delta of -3. The
        // caret after the edit, at 13, maps back to 10.
        if (edit.getType() == DocumentEvent.EventType.INSERT) {
            condition = new EditCoalesceCondition(edit.getOffset(), edit.getOffset() + edit.getLength(), true);
            delta = -edit.getLength();
        } else if (edit.getType() == DocumentEvent.EventType.REMOVE) {
            // A removal of 2 characters at offset 10 gives the span 12 to 10 and a delta of +2.
            // The caret after the edit, at 10, maps back to 12, where a backspace run started.
            condition = new EditCoalesceCondition(edit.getOffset() + edit.getLength(), edit.getOffset(), false);
            delta = edit.getLength();
        } else {
            // Other event types, such as attribute changes, never coalesce and leave the caret
            // where it is.
            condition = CoalesceCondition.NEVER;
            delta = 0;
        }

        _mergePanel.getUndoHistory().afterUndoableAction(condition, (afterState) -> {
            // This requires the after state to hold a caret position for the merged editor,
            // because the value is unboxed for the addition.
            int beforePos = afterState.caretPositions().get(LinkType.MERGED).getOrNull() + delta;
            return afterState.withCaretPosition(LinkType.MERGED, beforePos);
        });
    }

    private void updateGlobalActions() {
        _mergePanel.updateActionsState();
    }

    @Override
    public synchronized String getUndoPresentationName() {
        return SmartMergeBundle.message("menu.edit.undo");
    }

    @Override
    public synchronized String getRedoPresentationName() {
        return SmartMergeBundle.message("menu.edit.redo");
    }

    @Override
    public synchronized String getUndoOrRedoPresentationName() {
        return canRedo() ? getRedoPresentationName() : getUndoPresentationName();
    }

    /**
     * Two edits coalesce when they are the same kind and the new edit starts where the previous
     * one ended. Typing at 10 (span 10 to 11) and then at 11 chains, and so do backspaces from 11
     * to 10 and then from 10 to 9. Forward deletes at offset 10 do not chain, because each starts
     * at 11 while the previous one ended at 10.
     */
    public static final class EditCoalesceCondition implements CoalesceCondition {

        private final boolean _insert;
        private final int _start;
        private final int _end;

        public EditCoalesceCondition(int start, int end, boolean insert) {
            _start = start;
            _end = end;
            _insert = insert;
        }

        @Override
        public boolean shouldReplace(CoalesceCondition previous) {
            if (previous instanceof EditCoalesceCondition) {
                EditCoalesceCondition previousEditKey = (EditCoalesceCondition) previous;
                if (previousEditKey._insert == _insert
                        && previousEditKey._end == _start) {
                    return true;
                }
            }

            return false;
        }
    }
}
