/*
 * Asks the SmartDiffPanel to swap its two sides. The same icon is set under both SMALL_ICON and
 * LARGE_ICON_KEY, so Swing menu items and toolbar buttons both show it.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.ui.SmartDiffPanel;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SwapDiffSides extends AbstractAction {
  private final SmartDiffPanel _panel;

  public SwapDiffSides(final SmartDiffPanel panel) {
    _panel = panel;
    final String name = SmartMergeBundle.message("menu.diff.swapSides");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(SMALL_ICON, SmartMergeIcons.SWAP_SIDES);
    putValue(LARGE_ICON_KEY, SmartMergeIcons.SWAP_SIDES);
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    _panel.swapSides();
  }
}
