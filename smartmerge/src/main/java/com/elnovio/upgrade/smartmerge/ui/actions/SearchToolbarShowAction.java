/*
 * Shows the shared search toolbar and records this action's editor in SearchControls as the one
 * being searched. SearchToolbarHideAction later refocuses that editor and clears the record.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;

import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;

public class SearchToolbarShowAction extends AbstractAction {
  private final TextTreeEditor _editor;
  private final AbstractSearchAction.SearchControls _searchControls;

  public SearchToolbarShowAction(final TextTreeEditor editor, final AbstractSearchAction.SearchControls searchControls) {
    _editor = editor;
    _searchControls = searchControls;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    _searchControls.showToolbar();
    _searchControls.setEditor(Optional.of(_editor));
  }
}
