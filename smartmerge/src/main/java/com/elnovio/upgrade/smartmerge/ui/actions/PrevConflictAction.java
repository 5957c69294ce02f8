/*
 * Moves to the previous conflict: findTargetRange asks RangeSearchUtil for the conflict before the
 * caret position (getDot) in the text tree. The action is marked ReadOnlyAction and hands key code
 * 6 to the navigation base class.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.text.RangeSearchUtil;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.event.KeyEvent;

public final class PrevConflictAction extends AbstractNavigationAction implements ReadOnlyAction {
  public PrevConflictAction(final TextTreeEditor editor) {
    super(editor, "menu.navigate.prevConflict", SmartMergeIcons.PREV_CONFLICT_ICON, KeyEvent.VK_6);
  }

  @Override
  protected Range findTargetRange() {
    return RangeSearchUtil.findPrevConflict(getTextTree(), getDot());
  }
}
