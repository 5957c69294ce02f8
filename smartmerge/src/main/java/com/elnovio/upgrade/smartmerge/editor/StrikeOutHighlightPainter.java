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
 * Draws a black horizontal strike-out line through a highlighted range.
 */
public final class StrikeOutHighlightPainter {

  /**
   * Paint a strike-out line in a highlight.
   *
   * @param g      the graphics context
   * @param offs0  the starting model offset &gt;= 0
   * @param offs1  the ending model offset &gt;= offs0
   * @param bounds the bounding box of the view, which is not necessarily
   *               the region to paint.
   * @param editor the editor
   * @param view   View painting for
   */
  public void paintLayer(Graphics g, int offs0, int offs1,
                         Shape bounds, JTextComponent editor, View view) {

    try {
      Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward,
                                     bounds);
      Rectangle r = (shape instanceof Rectangle) ?
              (Rectangle) shape : shape.getBounds();
      g.setColor(Color.BLACK);
      FontMetrics metrics = editor.getFontMetrics(editor.getFont());
      // Integer offset below the range's top edge. For example, ascent 12 and descent 3 give 9 px,
      // and ascent 13 gives 6 + 3.
      int delta = metrics.getAscent()/2 + metrics.getDescent();
      // Spans the full width of the range from offs0 to offs1.
      g.drawLine(r.x, r.y + delta, r.x + r.width, r.y + delta);
    } catch (BadLocationException e) {
      // can't render
      throw new IllegalStateException();
    }
  }
}
