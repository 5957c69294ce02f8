/*
 * Backward search action: it passes false as the direction flag to AbstractSearchAction, together
 * with the "previous not found" message, and binds Shift+F3, pairing with the forward action's
 * plain F3.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class SearchBackwardAction extends AbstractSearchAction {
  public SearchBackwardAction(final SearchControls searchControls) {
    super(searchControls, false, SmartMergeBundle.message("menu.search.prevNotFound"));
    String name = SmartMergeBundle.message("menu.search.findPrev");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK));
    putValue(LARGE_ICON_KEY, SmartMergeIcons.SEARCH_PREV_ICON);
  }
}
