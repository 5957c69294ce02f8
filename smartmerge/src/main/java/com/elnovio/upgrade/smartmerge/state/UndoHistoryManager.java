/*
 * Keeps a linear list of undo entries. Each entry holds an application state snapshot, the view
 * states to show on undo and on redo, and the coalescing condition that created it. Callers record
 * actions through executeUndoableAction, afterUndoableAction or createUndoPoint. advance moves the
 * position, writes the stored application state back through the view, and returns the view state
 * to display. Recording a new action after some undos drops every entry past the current position.
 */
package com.elnovio.upgrade.smartmerge.state;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.smartmerge.structure.storage.CoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.storage.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.jetbrains.annotations.NotNull;

public class UndoHistoryManager<AS, VS> {
    private final List<State<AS, VS>> _history = new ArrayList<>();

    private final View<AS> _applicationStateView;
    private final Supplier<VS> _viewStateSupplier;

    /**
     * A value of -1 means the history is empty. Otherwise it is the index of the entry whose
     * application state is current.
     */
    private int _historyPosition = -1;

    public UndoHistoryManager(View<AS> applicationStateView,
                              Supplier<VS> viewStateSupplier) {
        this._applicationStateView = applicationStateView;
        this._viewStateSupplier = viewStateSupplier;
    }

    public void executeUndoableAction(CoalesceCondition coalesceCondition, @NotNull Supplier<Boolean> action) {
        // The view state is captured before the action runs. If the action returns false, nothing
        // is recorded.
        VS beforeViewState = _viewStateSupplier.get();
        //noinspection SimplifiableIfStatement
        if (action.get()) {
            afterUndoableAction(coalesceCondition, afterViewState -> beforeViewState);
        }
    }

    /**
     * beforeFromAfter derives the view state from before the action out of the one after it. This
     * serves callers that learn of a change only after it has happened.
     */
    public void afterUndoableAction(CoalesceCondition coalesceCondition, Function<VS, VS> beforeFromAfter) {
        final VS afterState = _viewStateSupplier.get();
        final VS beforeState = beforeFromAfter.apply(afterState);
        createUndoPoint(coalesceCondition, beforeState, afterState);
    }

    public void createUndoPoint(CoalesceCondition coalesceCondition,
                                VS beforeViewState,
                                VS afterViewState) {
        Preconditions.checkNotNull(coalesceCondition);

        // the view state before this action becomes the undo state of the current entry
        if (_historyPosition >= 0) {
            _history.get(_historyPosition)._undoState = beforeViewState;
        }

        boolean coalesced = false;
        // When coalescing, the position steps back so that the tail removal drops the previous
        // entry and the new entry takes its place. The undo state written just above is discarded
        // with it, while the entry before keeps the view from before the whole run.
        if (_historyPosition >= 0 && coalesceCondition.shouldReplace(_history.get(_historyPosition)._key)) {
            coalesced = true;
            _historyPosition--;
        }

        discardUndoStackTail();

        //noinspection SimplifiableIfStatement
        if (coalesced && coalesceCondition.discardIfCoalesced()) {
            return;
        }

        // The new entry's undo state starts equal to the after state and is overwritten when the
        // next action is recorded.
        final State<AS, VS> state = new State<AS, VS>(_applicationStateView.state(),
                afterViewState,
                afterViewState,
                coalesceCondition);
        _history.add(state);
        _historyPosition++;
    }

    public void resetHistory() {
        _history.clear();
        _historyPosition = -1;
    }

    private void discardUndoStackTail() {
        while (_historyPosition < _history.size() - 1) {
            // Remove the last element
            _history.remove(_history.size() - 1);
        }
    }

    public VS advance(int delta) throws CannotRedoException, CannotUndoException {
        if (!canAdvance(delta)) {
            throw delta > 0 ? new CannotRedoException() : new CannotUndoException();
        }

        _historyPosition += delta;
        final State<AS, VS> state = _history.get(_historyPosition);

        // The updater ignores the current state and installs the stored snapshot.
        _applicationStateView.update(oldState -> state._applicationState);
        // Undo returns the view from before the action that followed this entry. Redo returns the
        // view right after this entry's own action.
        return delta < 0 ? state._undoState : state._redoState;
    }

    /**
     * A delta of zero throws IllegalArgumentException. With three entries and the position at 0,
     * canAdvance(-1) is false and canAdvance(2) is true.
     */
    public boolean canAdvance(int delta) {
        Preconditions.checkArgument(delta != 0, "delta must not be zero");
        return _historyPosition + delta >= 0 && _historyPosition + delta < _history.size();
    }

    /**
     * _undoState is the only mutable field, so that createUndoPoint can fill it in when a later
     * action is recorded.
     */
    static class State<AS, VS> {
        private final AS _applicationState;
        private VS _undoState;
        private final VS _redoState;
        private final CoalesceCondition _key;

        State(AS applicationState, VS undoState, VS redoState, CoalesceCondition key) {
            _applicationState = applicationState;
            _undoState = undoState;
            _redoState = redoState;
            _key = key;
        }
    }
}
