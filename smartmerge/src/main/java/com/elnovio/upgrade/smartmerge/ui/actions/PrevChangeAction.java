/*
 * Moves to the previous change: findTargetRange asks RangeSearchUtil for the change before the
 * caret position (getDot) in the editor's text tree. The action is marked ReadOnlyAction and hands
 * key code 3 to the navigation base class.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.text.RangeSearchUtil;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.event.KeyEvent;

public final class PrevChangeAction extends AbstractNavigationAction implements ReadOnlyAction {
  public PrevChangeAction(final TextTreeEditor editor) {
    super(editor, "menu.navigate.prevChange", SmartMergeIcons.PREV_CHANGE_ICON, KeyEvent.VK_3);
  }

  @Override
  protected Range findTargetRange() {
    return RangeSearchUtil.findPrevChange(getTextTree(), getDot());
  }
}
