package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;

/**
 * Action that switches to a BASE source and keeps the corresponding feature in merged document.
 */
public class ChooseBaseAndKeepFeatureAction extends AbstractChooseAndKeepFeatureAction {
  /**
   * Binds this action to the BASE link type, with ".base" passed to the superclass.
   */
  public ChooseBaseAndKeepFeatureAction(TextTreeEditor editor) {
    super(editor, LinkType.BASE, ".base");
  }
}
