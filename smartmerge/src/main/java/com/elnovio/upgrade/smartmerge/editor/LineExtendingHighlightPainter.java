/*
 * Highlight painter that, after normal layer painting, fills a band to the right when the
 * character at the end offset is a line break, so a range ending at a newline looks extended
 * across the line.
 */
package com.elnovio.upgrade.smartmerge.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

import org.fife.ui.rtextarea.SmartHighlightPainter;

/**
 * {@link SmartHighlightPainter} with support of extending of highlighted area one symbol further to the line feed.
 */
public final class LineExtendingHighlightPainter extends SmartHighlightPainter {

  /**
   * Reused scratch buffer for the single character read at the end offset, avoiding an allocation
   * per paint.
   */
  private final Segment _segment = new Segment();

  public LineExtendingHighlightPainter(final Color color) {
    super(color);
  }

  public LineExtendingHighlightPainter() {
    super();
  }

  @Override
  public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent editor, View view) {
    Shape alloc = super.paintLayer(g, offs0, offs1, bounds, editor, view);
    // If the character at the end offset is a line break, color area after it as well
    return paintExtension(g, offs1, bounds, editor, view, alloc);
  }

  private Shape paintExtension(final Graphics g, final int offs1,
                                      final Shape bounds, final JTextComponent editor, final View view,
                                      Shape alloc) {
    try {
      editor.getDocument().getText(offs1, 1, _segment);
      // Both '\n' and '\r' count as a line end.
      boolean eol = _segment.first() == '\n' || _segment.first() == '\r';
      if (eol) {
        Shape s = view.modelToView(offs1, bounds,
                                   Position.Bias.Forward);
        Rectangle r = s.getBounds();
        // No colour is set here, so the fill uses whatever colour super.paintLayer left on the
        // Graphics. Its width is the whole view's width starting at the break's x, so it reaches
        // past the right edge and gets clipped.
        g.fillRect(r.x, r.y, bounds.getBounds().width,
                   r.height);
        // Unioning the break's rectangle into the returned shape makes the reported painted area
        // cover the extension too.
        alloc = alloc.getBounds().union(r);
      }
      return alloc;
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }
}
