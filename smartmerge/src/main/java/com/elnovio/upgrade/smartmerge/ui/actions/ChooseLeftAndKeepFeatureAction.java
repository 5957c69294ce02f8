package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;

/**
 * Action that switches to a LEFT source and keeps the corresponding feature in merged document.
 */
public class ChooseLeftAndKeepFeatureAction extends AbstractChooseAndKeepFeatureAction {
  /**
   * Binds this action to the LEFT link type, with ".left" passed to the superclass.
   */
  public ChooseLeftAndKeepFeatureAction(TextTreeEditor editor) {
    super(editor, LinkType.LEFT, ".left");
  }
}
