/*
 * Mouse listener for a text tree editor that shows and completes the drop target while an element
 * is being moved. Each mouse move maps the pointer to a model position and its range. It then
 * either clears the highlighter's insertion point or marks where the element would land: before
 * the node, after it, or inside it at a nested node or before its closing tag. A left click in
 * MOVING_ELEMENT mode hands the same range and position to a MoveSelectedElementCompleteAction.
 * This listener owns that action and shares the editors and application state with it.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.editor.TextTreeDocumentHighlighter;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.TextFeatures;
import com.elnovio.upgrade.smartmerge.state.ApplicationStateDatabase;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;
import com.elnovio.upgrade.smartmerge.ui.actions.ActionModes;
import com.elnovio.upgrade.smartmerge.ui.actions.MergeEditors;
import com.elnovio.upgrade.smartmerge.ui.actions.MoveSelectedElementCompleteAction;
import com.elnovio.upgrade.smartmerge.ui.actions.PopupUtil;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import org.jetbrains.annotations.Nullable;

public class InsertionPointMouseListener extends MouseInputAdapter {

    private final TextTreeEditor _textArea;
    private final ApplicationStateDatabase _applicationState;
    private final MoveSelectedElementCompleteAction _action;

    //States that we're already updating. Prevents re-entrant updates.
    private boolean _updating = false;

    public InsertionPointMouseListener(TextTreeEditor textArea, MergeEditors editors, ApplicationStateDatabase state) {
        _textArea = textArea;
        _applicationState = state;
        // A single completion action per listener is reused for every click; its enabled state is
        // refreshed before each use.
        _action = new MoveSelectedElementCompleteAction(textArea, editors, state);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int pos = _textArea.viewToModel2D(e.getPoint());
        Range range = PopupUtil.getRangeAt(_textArea, pos);
        // While an update runs, any nested call returns without redoing it, and the finally block
        // resets the flag even if the update throws.
        if (!_updating) {
            _updating = true;
            try {
                updateInsertionPoint(range, pos, _textArea.getDocument().getTextTree());
            }
            finally {
                _updating = false;
            }
        }
        super.mouseMoved(e);
    }

    //If we're moving an element, completes the move at the clicked position.
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        ActionModes actionMode = ActionModes.getActionMode(_applicationState);
        // Clicks outside move mode are ignored and left unconsumed.
        if (actionMode == ActionModes.MOVING_ELEMENT) {
            int pos = _textArea.viewToModel2D(e.getPoint());
            Range range = PopupUtil.getRangeAt(_textArea, pos);

            _action.updateEnabled(actionMode, (ModelObject)range.getSource());
            // The click is consumed only when the move was actually carried out, so other
            // listeners still receive clicks on targets the action rejects.
            if (_action.isEnabled()) {
                _action.actionPerformedAt(range, pos);
                e.consume();
            }
        }
    }

    private void updateInsertionPoint(Range range, int pos, TextTree tree) {
        TextTreeDocumentHighlighter highlighter = (TextTreeDocumentHighlighter) _textArea.getHighlighter();

        ModelObject target = (ModelObject)range.getSource();
        // Targets the action rejects clear the previous marker, so the old insertion point does
        // not stay shown while hovering over them.
        if (!MoveSelectedElementCompleteAction.canInsertTo(target, _applicationState)) {
            highlighter.clearInsertionPointObject(_textArea);
        }
        else {
            highlightInsertionPoint(
                    getMergeNode(range),
                    MoveSelectedElementCompleteAction.detectInsertPosition(range, _textArea.getDocument(), pos),
                    tree,
                    highlighter);
        }
    }

    void highlightInsertionPoint(
            MergeNode node,
            TextFeatures.InsertionPosition insertionPosition,
            TextTree tree,
            TextTreeDocumentHighlighter highlighter) {
        // Only the node's first range is used; the marker is then derived from flat ranges inside
        // the node or after it.
        Range nodeRange = tree.findRangeBySource(node).iterator().next();
        switch (insertionPosition) {
            case BEFORE:
                highlighter.setInsertionPointRange(
                        _textArea, getFirstRange(tree, nodeRange), false);
                break;
            case AFTER:
                Range nextNodeRange = getNextNodeFirstRange(tree, nodeRange, node);
                // When no later flat range belongs to a different node, the marker becomes a
                // zero-width range at the node's closing tag, flagged true, instead of the start
                // of the next node.
                if (nextNodeRange == null) {
                    int endTagPosition = getElementEndTag(tree, nodeRange);
                    highlighter.setInsertionPointRange(
                            _textArea, new Range(endTagPosition, endTagPosition, node), true);
                }
                else {
                    highlighter.setInsertionPointRange(_textArea, nextNodeRange, false);
                }
                break;
            case INTO:
                // INTO looks inside the node for the first flat range belonging to a different
                // node; a node with no such range gets the closing-tag marker.
                Range anotherNodeRange = getAnotherNodeRange(tree, nodeRange, node);
                if (anotherNodeRange == null) {
                    int endTagPosition = getElementEndTag(tree, nodeRange);
                    highlighter.setInsertionPointRange(
                            _textArea, new Range(endTagPosition, endTagPosition, node), true);
                }
                else {
                    highlighter.setInsertionPointRange(_textArea, anotherNodeRange, false);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected insertion position");
        }
    }

    /**
     * Scans the node's flat ranges for "#self" feature pointers, taking the first as the opening
     * tag and the second as the closing tag. For a closing "#self" range starting at 120, the
     * result is 118, the offset of "</". Without a second pointer it falls back to the start of
     * getLastRange.
     */
    private int getElementEndTag(TextTree tree, Range range) {
        boolean metOpenTag = false;
        for (Range child : tree.iterateFlat(range.getStart(), range.getEnd())) {
            Object source = child.getSource();
            if (source instanceof FeatureContentPointer) {
                FeatureContentPointer pointer = (FeatureContentPointer) source;
                if (pointer.getFeatureName().equals("#self")) {
                    if (metOpenTag) {
                        return child.getStart() - "</".length();
                    }
                    metOpenTag = true;
                }
            }
        }
        return getLastRange(tree, range).getStart();
    }

    @Nullable
    private Range getAnotherNodeRange(TextTree tree, Range range, MergeNode node) {
        for (Range child : tree.iterateFlat(range.getStart(), range.getEnd())) {
            // Compares merge node keys, so flat ranges that still belong to the same node, such as
            // its own features, are skipped.
            if (!getMergeNode(child).key().equals(node.key())) {
                return child;
            }
        }
        return null;
    }

    private MergeNode getMergeNode(Range range) {
        Object source = range.getSource();
        return ((ModelObject)source).getMergeNode();
    }

    @Nullable
    private Range getNextNodeFirstRange(TextTree tree, Range nodeRange, MergeNode node) {
        // Searches from the node's end onward; Integer.MAX_VALUE serves as an open upper bound for
        // the rest of the document.
        for (Range range : tree.iterateFlat(nodeRange.getEnd(), Integer.MAX_VALUE)) {
            if (!getMergeNode(range).key().equals(node.key())) {
                return range;
            }
        }
        return null;
    }

    private Range getFirstRange(TextTree tree, Range range) {
        return tree.iterateFlat(range.getStart(), range.getEnd()).iterator().next();
    }

    private Range getLastRange(TextTree tree, Range range) {
        return tree.iterateFlat(range.getEnd(), range.getStart()).iterator().next();
    }

}
