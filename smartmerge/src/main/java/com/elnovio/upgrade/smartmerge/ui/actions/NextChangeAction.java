/*
 * Navigation action that asks RangeSearchUtil.findNextChange for the next change in the editor's
 * text tree, starting from the caret offset, and lets the shared navigation base move there. It is
 * tagged ReadOnlyAction.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.text.RangeSearchUtil;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

public final class NextChangeAction extends AbstractNavigationAction implements ReadOnlyAction {

    public NextChangeAction(TextTreeEditor editor) {
        super(editor, "menu.navigate.nextChange", SmartMergeIcons.NEXT_CHANGE_ICON, 52);
    }

    @Override
    protected Range findTargetRange() {
        return RangeSearchUtil.findNextChange(getTextTree(), getDot());
    }
}
