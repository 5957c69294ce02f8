/*
 * Toggles the synchronized-scrolling flag held statically by NodeHighlightingListener and mirrors
 * it into SELECTED_KEY, so Swing toggle buttons and check-box items bound to the action show the
 * current value.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.ui.NodeHighlightingListener;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ToggleAutoScroll extends AbstractAction implements Toggleable {
  public ToggleAutoScroll() {
    final String name = SmartMergeBundle.message("menu.synchronizeScrolling");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(LARGE_ICON_KEY, SmartMergeIcons.SYNCHRONIZE_SCROLLING);
    updateState();
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    NodeHighlightingListener.toggleAutoScroll();
    updateState();
  }

  private void updateState() {
    // The flag is read back from the listener rather than flipped locally, so SELECTED_KEY stays
    // in step with the shared state.
    putValue(SELECTED_KEY, NodeHighlightingListener.isAutoScrollEnabled());
  }
}
