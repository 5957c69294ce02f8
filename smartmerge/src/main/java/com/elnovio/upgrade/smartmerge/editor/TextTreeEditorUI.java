/*
 * Gives the editor a single TextTreeEditorKit instance and a TextTreeCaret that blinks every 500
 * ms. On a right-click, the caret keeps a selection the click lands inside, so a popup menu can
 * act on it.
 */
package com.elnovio.upgrade.smartmerge.editor;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaUI;
import org.fife.ui.rtextarea.ConfigurableCaret;

public class TextTreeEditorUI extends RSyntaxTextAreaUI
{

  private final EditorKit _editorKit;

  public TextTreeEditorUI(JComponent rSyntaxTextArea) {
    super(rSyntaxTextArea);
    _editorKit = new TextTreeEditorKit();
  }

  @Override
  public EditorKit getEditorKit(JTextComponent tc) {
    return _editorKit;
  }

  @Override
  protected Caret createCaret() {
    Caret caret = new TextTreeCaret();
    caret.setBlinkRate(500);
    return caret;
  }

  protected static class TextTreeCaret extends ConfigurableCaret
  {

    @Override
    public void mousePressed(MouseEvent e) {
      if (SwingUtilities.isRightMouseButton(e)) {
        TextTreeEditor textArea = (TextTreeEditor)getTextArea();
        int selectionStart = textArea.getSelectionStart();
        int selectionEnd = textArea.getSelectionEnd();
        // The caret first moves to the click. If it lands within the old selection, counting the
        // start but not the end, that selection is restored. Example: with a selection from 10 to
        // 20, a click at 15 keeps the selection, but a click at 20 does not.
        positionCaret(e);
        if(getDot() >= selectionStart && getDot() < selectionEnd){
          textArea.setSelectionStart(selectionStart);
          textArea.setSelectionEnd(selectionEnd);
        }
      }
      super.mousePressed(e);
    }
  }

}
