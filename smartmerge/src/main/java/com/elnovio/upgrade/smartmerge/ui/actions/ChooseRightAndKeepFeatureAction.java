package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;

/**
 * Action that switches to a RIGHT source and keeps the corresponding feature in merged document.
 */
public class ChooseRightAndKeepFeatureAction extends AbstractChooseAndKeepFeatureAction {
  /**
   * Binds this action to the RIGHT link type, with ".right" passed to the superclass.
   */
  public ChooseRightAndKeepFeatureAction(TextTreeEditor editor) {
    super(editor, LinkType.RIGHT, ".right");
  }
}
