package com.elnovio.upgrade.smartmerge.editor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Draws insertion markers: a vertical cursor bar or a horizontal line, always in black.
 */
public final class InsertLineHighlightPainter {

  /**
   * Paint an insertion cursor.
   *
   * @param g        the graphics context
   * @param offs0    the model offset &gt;= 0
   * @param bounds   the bounding box of the view, which is not necessarily
   *                 the region to paint.
   * @param editor   the editor
   * @param view     View painting for
   */
  public void drawCursor(Graphics g, int offs0,
                         Shape bounds, JTextComponent editor, View view) {

    try {
      // An empty range at offs0 yields the caret position.
      Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs0, Position.Bias.Backward,
                                     bounds);
      Rectangle r = (shape instanceof Rectangle) ?
              (Rectangle) shape : shape.getBounds();
      g.setColor(Color.BLACK);
      FontMetrics metrics = editor.getFontMetrics(editor.getFont());
      // Full line height. For example, ascent 12, descent 3 and leading 1 give a 16 px bar, 2 px
      // wide.
      int height= metrics.getAscent() + metrics.getDescent() + metrics.getLeading();
      g.fillRect(r.x, r.y, 2, height);
    } catch (BadLocationException e) {
      // can't render
      throw new IllegalStateException();
    }
  }

  /**
   * Paint a line in a highlight.
   *
   * @param g        the graphics context
   * @param offs0    the starting model offset &gt;= 0
   * @param offs1    the ending model offset &gt;= offs0
   * @param bounds   the bounding box of the view, which is not necessarily
   *                 the region to paint.
   * @param view     View painting for
   */
  public void drawLine(Graphics g, int offs0, int offs1,
                       Shape bounds, View view) {

    try {
      // Rectangle covering offs0 to offs1, used for the line's x and width.
      Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward,
                                     bounds);
      Rectangle r = (shape instanceof Rectangle) ?
              (Rectangle) shape : shape.getBounds();
      g.setColor(Color.BLACK);
      int bottom = 2; // default thickness
      // bottom - 2 is 0, so the 2 px line sits on the top edge of the range.
      g.fillRect(r.x, r.y + bottom - 2, r.width, 2);
    } catch (BadLocationException e) {
      // can't render
      throw new IllegalStateException();
    }
  }
}
