package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class MoveNodeDownAction extends AbstractMoveNodeAction {

    public MoveNodeDownAction(TextTreeEditor editor) {
        super(editor, SmartMergeBundle.message("merge.node.moveDown"), 1);
        // getMenuShortcutKeyMaskEx gives the platform's menu modifier (Ctrl, or Command on macOS),
        // combined here with I.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        putValue(LARGE_ICON_KEY, SmartMergeIcons.MOVE_DOWN_ICON);
    }
}
