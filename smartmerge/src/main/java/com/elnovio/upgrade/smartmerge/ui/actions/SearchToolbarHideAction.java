/*
 * Hides the search toolbar shared through SearchControls and gives focus back to the editor that
 * SearchToolbarShowAction recorded, then clears that record.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class SearchToolbarHideAction extends AbstractAction {
  private final AbstractSearchAction.SearchControls _searchControls;

  public SearchToolbarHideAction(final AbstractSearchAction.SearchControls searchControls) {
    _searchControls = searchControls;
    String name = SmartMergeBundle.message("menu.search.hide");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(LARGE_ICON_KEY, SmartMergeIcons.SEARCH_CANCEL);
  }

  /**
   * Enablement is read live from the toolbar's visibility on each query instead of being stored
   * through setEnabled.
   */
  @Override
  public boolean isEnabled() {
    return _searchControls.isToolbarVisible();
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    _searchControls.hideToolbar();
    // Focus is grabbed before the editor reference is cleared; in the reverse order there would be
    // no editor left to refocus.
    _searchControls.getEditor().ifPresent(JComponent::grabFocus);
    _searchControls.setEditor(Optional.empty());
  }
}
