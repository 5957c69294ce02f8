/*
 * Supplies the target range for the shared navigation base by calling
 * RangeSearchUtil.findNextConflict on the editor's text tree, starting from the caret offset. The
 * code shown only searches, and the class is tagged ReadOnlyAction.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.text.RangeSearchUtil;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

/**
 * Action to move Caret to the next conflict range in the MergeEditor.
 */
public final class NextConflictAction extends AbstractNavigationAction implements ReadOnlyAction {

    public NextConflictAction(TextTreeEditor editor) {
        super(editor, "menu.navigate.nextConflict", SmartMergeIcons.NEXT_CONFLICT_ICON, 55);
    }

    @Override
    protected Range findTargetRange() {
        return RangeSearchUtil.findNextConflict(getTextTree(), getDot());
    }
}
