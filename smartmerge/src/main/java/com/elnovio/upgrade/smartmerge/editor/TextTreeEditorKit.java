package com.elnovio.upgrade.smartmerge.editor;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaEditorKit;

/**
 * Editor kit that TextTreeEditorUI installs for the text tree editors; it keeps the syntax text
 * area's views and actions.
 */
public class TextTreeEditorKit extends RSyntaxTextAreaEditorKit {
}
