/*
 * Window listener that handles a close request by asking FileSaveUtil.close whether the editor's
 * unsaved changes allow closing. The window is hidden and disposed only when that returns true;
 * otherwise it stays open for editing.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.editor.PersistingTextTreeEditor;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CloseWindowAdapter extends WindowAdapter {

    private final Window _window;
    private PersistingTextTreeEditor _editor;

    public CloseWindowAdapter(Window window, PersistingTextTreeEditor editor) {
        _window = window;
        _editor = editor;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        if (FileSaveUtil.close(_editor)) {
            _window.setVisible(false);
            _window.dispose();
        }
    }
}
