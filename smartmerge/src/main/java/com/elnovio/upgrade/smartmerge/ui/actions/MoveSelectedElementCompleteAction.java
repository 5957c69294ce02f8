/*
 * Finishes a move begun by MoveSelectedElementStartAction. The node stored as the move source is
 * placed before, after or into the merged-tree node under the caret. The merge type's text
 * features choose the position from the target range's text. The move source is then cleared, the
 * merge document is rebuilt from its root, the merge caret goes to the moved node and every editor
 * is notified. Static helpers also serve the start and cancel actions, both for swapping the
 * cursor and for checking a target.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeDocument;
import com.elnovio.upgrade.smartmerge.editor.TextTreeDocumentHighlighter;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.TextFeatures;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.ActionCoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;

import java.awt.Cursor;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.BadLocationException;

public class MoveSelectedElementCompleteAction extends AbstractNodeAction {

    /**
     * Client property key under which setMovingCursor keeps the cursor the editor had before the
     * move began.
     */
    public static final String CURSOR_PROPERTY = "MoveSelectedElementCompleteAction.CURSOR";

    private final MergeEditors _editors;
    private final View<ApplicationState> _applicationState;

    public MoveSelectedElementCompleteAction(TextTreeEditor editor, MergeEditors editors, View<ApplicationState> applicationState) {
        super(editor, ActionCoalesceCondition.forAction(MoveSelectedElementCompleteAction.class));
        _editors = editors;
        _applicationState = applicationState;
        putValue(Action.NAME, SmartMergeBundle.message("menu.edit.moveSelectedElementComplete"));
        putValue(Action.SHORT_DESCRIPTION, SmartMergeBundle.message("menu.edit.moveSelectedElementComplete"));
    }

    @Override
    public void updateEnabled(ActionModes mode, ModelObject source) {
        if (mode == ActionModes.MOVING_ELEMENT) {
            updateEnabled(source);
        } else {
            setEnabled(false);
        }
    }

    @Override
    public void updateEnabled(ModelObject source) {
        // Disabled whenever the editor's tree mapping has a comparator.
        setEnabled(!MergeEditors.hasComparator(_editor) && canInsertTo(source, _applicationState));
    }

    /**
     * True only when both nodes exist, neither is a root, and the target is neither the source nor
     * inside the source's subtree.
     */
    public static boolean canInsertTo(ModelObject target, View<ApplicationState> applicationState) {
        MergeNode sourceNode = MoveSelectedElementStartAction.getMoveSource(applicationState);
        MergeNode targetNode = target.getMergeNode();
        return sourceNode != null &&
                sourceNode.getParent() != null &&
                targetNode != null &&
                targetNode.getParent() != null &&
                !isChildOfSourceNode(sourceNode, targetNode);
    }

    /**
     * Walks up from the target and compares keys, not identity, because getMoveSource builds a new
     * node object on each call. Example: with source key A and target chain C, B, A, the check
     * reaches A and returns true; the target equal to the source also returns true.
     */
    public static boolean isChildOfSourceNode(MergeNode source, MergeNode targetNode) {
        while (targetNode != null) {
            if (source.key().equals(targetNode.key())) {
                return true;
            }
            targetNode = targetNode.getParent();
        }
        return false;
    }

    public static void setMovingCursor(TextTreeEditor editor) {
        // Saves the current cursor before switching to the crosshair, because restoreCursor reads
        // it back from this property.
        editor.putClientProperty(CURSOR_PROPERTY, editor.getCursor());
        editor.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    public static void restoreCursor(TextTreeEditor editor) {
        editor.setCursor((Cursor) editor.getClientProperty(MoveSelectedElementCompleteAction.CURSOR_PROPERTY));
    }

    @Override
    protected boolean performUndoableAction(Range range, int position) {
        TextTreeDocumentHighlighter highlighter = (TextTreeDocumentHighlighter) _editor.getHighlighter();
        highlighter.clearInsertionPointObject(_editor);
        restoreCursor(_editor);
        MergeNode sourceNode = MoveSelectedElementStartAction.getMoveSource(_applicationState);
        ModelObject destinationModelObject = (ModelObject) range.getSource();
        // The MERGED link maps the target into the merged tree, so the move happens there even
        // when the target belongs to another editor.
        MergeNode destinationNode = destinationModelObject.getMergeNode().getLink(LinkType.MERGED);
        switch (detectInsertPosition(range, _editor.getDocument(), position)) {
            case BEFORE:
                // Step 0 places the node at the destination's own index, before it; step 1 places
                // it right after.
                moveNode(sourceNode, destinationNode, 0);
                break;
            case AFTER:
                moveNode(sourceNode, destinationNode, 1);
                break;
            case INTO:
                insertNode(sourceNode, destinationNode);
                break;
            default:
                throw new IllegalStateException("Unexpected insertion point");
        }
        MoveSelectedElementStartAction.setMoveSource(_applicationState, null);
        rebuildDocTree(sourceNode);
        return true;
    }

    /**
     * Falls back to AFTER if the range cannot be read from the document.
     */
    public static TextFeatures.InsertionPosition detectInsertPosition(Range range, TextTreeDocument document, int position) {
        try {
            String text = document.getText(range.getStart(), range.getEnd() - range.getStart());
            return document.getMerger()
                    .mergeType()
                    .textFeatures()
                    .detectInsertPosition(range, text, position);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return TextFeatures.InsertionPosition.AFTER;
    }

    private void insertNode(MergeNode srcNode, MergeNode dstNode) {
        // The moved node becomes the destination's first child.
        dstNode.adoptNode(0, srcNode);
    }

    private void moveNode(MergeNode srcNode, MergeNode dstNode, int step) {
        MergeNode srcParent = srcNode.getParent();
        int srcIndex = srcParent.getChildren().indexOf(srcNode);
        MergeNode dstParent = dstNode.getParent();
        int dstIndex = dstParent.getChildren().indexOf(dstNode);
        // Example: same parent, source at index 1, destination at 3, inserting AFTER: step 1 drops
        // to 0, giving index 3, which is just after the destination once the source has left index
        // 1.
        if (srcParent.key().equals(dstParent.key()) && dstIndex > srcIndex) {
            step--; // if moving down inside the node, then decrease desired index because of remove
        }
        // The negative clamp covers a step that would go below 0. Example: a destination at index
        // 4 of 5 children, moved AFTER from another parent, gives 5, which is at least the size
        // and becomes -1.
        int index = Math.max(0, dstIndex + step);
        if (index >= dstParent.getChildren().size()) {
            index = -1; // means add to the end
        }
        dstParent.adoptNode(index, srcNode);
    }

    private void rebuildDocTree(MergeNode srcNode) {
        TextTreeDocument document = _editors._merge.getDocument();
        document.rebuildFromModel(document.getTextTree().getRootSource());
        List<Range> ranges = document.getTextTree().findRangeBySource(srcNode);
        // Relies on findRangeBySource returning at least one range for the moved node; otherwise
        // next() throws.
        _editors._merge.getCaret().setDot(ranges.iterator().next().getStart());
        _editors.getAllEditors().forEach(e -> {
            e.getDocument().fireUpdateEvent(MergeEditors.getRoot(e));
        });
    }
}
