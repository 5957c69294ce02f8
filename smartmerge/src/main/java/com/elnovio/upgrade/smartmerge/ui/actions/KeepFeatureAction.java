/*
 * Relabels and re-enables itself from the resolution of the feature content under the caret, so
 * one command reads as mark resolved, undelete or uncomment. The execute path sets that content to
 * KEPT, rebuilds the document from the affected merge node and then moves the caret back into the
 * feature.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import javax.swing.Action;

public class KeepFeatureAction extends AbstractNodeAction {

    /**
     * Appended to every bundle key chosen by messageKey, so a subclass can select its own set of
     * labels; the public constructor passes an empty suffix.
     */
    private final String _messageKeySuffix;

    public KeepFeatureAction(TextTreeEditor editor) {
        this(editor, "");
    }

    protected KeepFeatureAction(TextTreeEditor editor, String messageKeySuffix) {
        super(editor);
        _messageKeySuffix = messageKeySuffix;
        putNameValues(Resolution.KEPT);
        putValue(LARGE_ICON_KEY, SmartMergeIcons.KEEP_NODE_ICON);
    }

    @Override
    public void updateEnabled(ModelObject source) {
        Resolution resolution = getTargetContent(source).getResolution();
        putNameValues(resolution);
        // Disabled when the content is already KEPT, or when the merge node has no parent, as with
        // the root.
        setEnabled(resolution != Resolution.KEPT && source.getMergeNode().getParent() != null);
    }

    @Override
    protected boolean performUndoableAction(ModelObject source) {
        // Taken before the resolution changes and the document is rebuilt, then handed to
        // navigateTo so the caret returns to the same place inside the rebuilt feature.
        int delta = _editor.deltaInsideFeature(source);
        getTargetContent(source).setResolution(Resolution.KEPT);

        _editor.getDocument().rebuildFromModel(source.getMergeNode());
        _editor.navigateTo(source, delta);
        return true;
    }

    private void putNameValues(Resolution resolution) {
        String name = SmartMergeBundle.message(messageKey(resolution));
        putValue(Action.NAME, name);
        putValue(Action.SHORT_DESCRIPTION, name);
    }

    private String messageKey(Resolution resolution) {
        String messageKey;
        // UNRESOLVED and KEPT share the mark-resolved label; any other resolution throws.
        switch (resolution) {
            case UNRESOLVED:
            case KEPT:
                messageKey = "menu.edit.mark.resolved";
                break;
            case DELETED:
                messageKey = "menu.edit.undelete";
                break;
            case COMMENTED:
                messageKey = "menu.edit.uncomment";
                break;
            default:
                throw new IllegalArgumentException(resolution.name());
        }
        return messageKey + _messageKeySuffix;
    }
}
