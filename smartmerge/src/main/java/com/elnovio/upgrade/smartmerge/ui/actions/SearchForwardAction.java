/*
 * Forward search action: it passes true as the direction flag to AbstractSearchAction, together
 * with the "next not found" message, and binds plain F3, the unshifted counterpart of the backward
 * action.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class SearchForwardAction extends AbstractSearchAction {
  public SearchForwardAction(final SearchControls searchControls) {
    super(searchControls, true, SmartMergeBundle.message("menu.search.nextNotFound"));
    String name = SmartMergeBundle.message("menu.search.findNext");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
    putValue(LARGE_ICON_KEY, SmartMergeIcons.SEARCH_NEXT_ICON);
  }
}
