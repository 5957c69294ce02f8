/*
 * Saves a persisting editor's file through FileSaveUtil, passing promptForTarget along to select
 * "Save" or "Save As" behavior. The enabled state mirrors the editor's dirty flag: a listener on
 * the "TextEditorPane.dirty" property re-runs update, and the constructor calls update once so the
 * initial state is right before any change fires.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.PersistingTextTreeEditor;
import com.elnovio.upgrade.smartmerge.ui.FileSaveUtil;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class SaveFileAction extends AbstractAction {
  private final PersistingTextTreeEditor _editor;
  private final boolean _promptForTarget;

  public SaveFileAction(PersistingTextTreeEditor editor) {
    this(editor, false);
  }

  public SaveFileAction(PersistingTextTreeEditor editor, boolean promptForTarget) {
    _editor = editor;
    _promptForTarget = promptForTarget;
    // Only the plain save variant gets the platform menu shortcut plus S, so the two variants
    // never claim the same accelerator.
    if (!promptForTarget) {
      putValue(ACCELERATOR_KEY,
               KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    final String name = promptForTarget ?
                        SmartMergeBundle.message("menu.file.saveAs") :
                        SmartMergeBundle.message("menu.file.save");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
    putValue(LARGE_ICON_KEY, SmartMergeIcons.SAVE_ICON);

    _editor.addPropertyChangeListener("TextEditorPane.dirty", evt -> update());
    update();
  }

  private void update() {
    setEnabled(_editor.isDirty());
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    FileSaveUtil.save(_editor, _promptForTarget);
  }
}
