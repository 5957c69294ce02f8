/*
 * Paints the editor's highlights from the document's text tree, on top of the library highlighter.
 * Each paint pass draws layers in this order: range colors from the editor's PresentationProvider,
 * matching-occurrence marks, the library's own layered highlights, strike-outs, and finally the
 * insertion-point marker. Ranges whose source is a MergeNode, or whose target content contains a
 * newline, use the line-extending painter; all others use the plain painter. Callers set or clear
 * the occurrence marks and the insertion point through public methods, and these damage the
 * affected screen area so it is repainted.
 */
package com.elnovio.upgrade.smartmerge.editor;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;
import com.elnovio.upgrade.smartmerge.ui.Colors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaHighlighter;
import org.fife.ui.rtextarea.RTextAreaHighlighter;
import org.fife.ui.rtextarea.SmartHighlightPainter;

public class TextTreeDocumentHighlighter extends RSyntaxTextAreaHighlighter
{

  private final SmartHighlightPainter _painter = new SmartHighlightPainter();
  private final LineExtendingHighlightPainter _lineExtendingPainter = new LineExtendingHighlightPainter();
  private final StrikeOutHighlightPainter _strikeOutHighlightPainter = new StrikeOutHighlightPainter();
  /**
   * Filled by addMatchingHighlights and emptied by clearMatchingHighlights. These marks are
   * painted on every pass until they are cleared.
   */
  private final List<RTextAreaHighlighter.LayeredHighlightInfo> _highlightedOccurrences = new ArrayList<>();
  private final InsertLineHighlightPainter _insertPointHighlightPainter = new InsertLineHighlightPainter();
  /**
   * A null range means no insertion marker is shown. _insertInto chooses between a cursor at the
   * range start and a marker across the line.
   */
  private Range _insertionPointRange;
  private boolean _insertInto;

  /**
   * Later layers paint over earlier ones, so strike-outs and the insertion marker end up above the
   * colors and the occurrence marks.
   */
  @Override
  public void paintLayeredHighlights(Graphics g,
                                     int lineStart,
                                     int lineEnd,
                                     Shape viewBounds,
                                     JTextComponent editor,
                                     View view) {

    TextTree textTree = getTextTree();
    // The cast requires the text area to be a TextTreeEditor.
    PresentationProvider provider = ((TextTreeEditor)textArea).getPresentationProvider();

    paintColorHighlights(g, lineStart, lineEnd, viewBounds, editor, view, textTree, provider);
    paintListLayered(g, lineStart, lineEnd, viewBounds, editor, view, _highlightedOccurrences);
    super.paintLayeredHighlights(g, lineStart, lineEnd, viewBounds, editor, view);
    paintStrikeOuts(g, lineStart, lineEnd, viewBounds, editor, view, textTree, provider);
    paintInsertionPoint(g, lineStart, lineEnd, viewBounds, editor, view);
  }

  private void paintColorHighlights(Graphics g,
                                    int lineStart,
                                    int lineEnd,
                                    Shape viewBounds,
                                    JTextComponent editor,
                                    View view,
                                    TextTree textTree,
                                    PresentationProvider provider) {
    // Ranges are fetched up to lineEnd + 1 and then clipped to the painted span. Example: a range
    // from 10 to 50, painted for 20 to 40, is colored only from 20 to 40. Every range source is
    // cast to ModelObject.
    for (Range range : textTree.iterateFlat(lineStart, lineEnd + 1)) {
      Presentation presentation = provider.getPresentation((ModelObject) range.getSource());
      Color highlight = presentation != null ? presentation.getColor() : null;
      if (highlight != null) {
        int start = Math.max(lineStart, range.getStart());
        int end = Math.min(lineEnd, range.getEnd());
        // Both painters are shared, so setPaint changes the color for each range just before that
        // range is drawn.
        SmartHighlightPainter painter = shouldExtendHighlight((ModelObject) range.getSource()) ? _lineExtendingPainter : _painter;
        painter.setPaint(highlight);
        painter.paintLayer(g, start, end, viewBounds, editor, view);
      }
    }
  }

  private void paintInsertionPoint(Graphics g,
                                   int lineStart,
                                   int lineEnd,
                                   Shape viewBounds,
                                   JTextComponent editor,
                                   View view) {
    if (_insertionPointRange == null) {
      return;
    }
    // The marker is drawn only when its start offset falls inside the painted span, with both ends
    // included.
    if (lineStart <= _insertionPointRange.getStart() && lineEnd >= _insertionPointRange.getStart()) {
      if (_insertInto) {
        _insertPointHighlightPainter.drawCursor(g, _insertionPointRange.getStart(), viewBounds, editor, view);
      }
      else {
        _insertPointHighlightPainter.drawLine(g, lineStart, lineEnd, viewBounds, view);
      }
    }
  }

  private void paintStrikeOuts(Graphics g,
                               int lineStart,
                               int lineEnd,
                               Shape viewBounds,
                               JTextComponent editor,
                               View view,
                               TextTree textTree,
                               PresentationProvider provider) {
    for (Range range : textTree.iterateFlat(lineStart, lineEnd + 1)) {
      Presentation presentation = provider.getPresentation((ModelObject) range.getSource());
      if (presentation == null || !presentation.shouldStrikeOut()) {
        continue;
      }

      int start = Math.max(lineStart, range.getStart());
      int end = Math.min(lineEnd, range.getEnd());
      _strikeOutHighlightPainter.paintLayer(g, start, end, viewBounds, editor, view);
    }
  }

  /**
   * Positions follow later edits, so the mark moves with the text. The end position is set at the
   * last character inside the range, one before range.getEnd(). Damaging the range's area makes
   * the mark appear without waiting for another repaint.
   */
  public void addMatchingHighlights(Range range) throws BadLocationException {
    Document doc = textArea.getDocument();
    Position startPos = doc.createPosition(range.getStart());
    Position endPos = doc.createPosition(range.getEnd() - 1);
    _highlightedOccurrences.add(new OccurrenceLayeredHighlightInfoImpl(startPos, endPos,
      shouldExtendHighlight((ModelObject) range.getSource()) ? _lineExtendingPainter : _painter));
    textArea.getUI().damageRange(textArea, range.getStart(), range.getEnd());
  }

  /**
   * Each mark is repainted before the list is cleared, so marks already on screen are erased.
   */
  public void clearMatchingHighlights() {
    for (RTextAreaHighlighter.HighlightInfo info : _highlightedOccurrences) {
      repaintListHighlight(info);
    }
    _highlightedOccurrences.clear();
  }

  /**
   * The old marker's line is damaged before the range is dropped, so the marker disappears from
   * the screen.
   */
  public void clearInsertionPointObject(TextTreeEditor textArea) {
    if (_insertionPointRange != null) {
      damageLineOf(textArea, _insertionPointRange.getStart());
    }
    _insertionPointRange = null;
  }

  /**
   * If the offset cannot be mapped to a line, the repaint request is silently skipped.
   */
  private static void damageLineOf(TextTreeEditor textArea, int offset) {
    try {
      int line = textArea.getLineOfOffset(offset);
      int start = textArea.getLineStartOffset(line);
      int end = textArea.getLineEndOffset(line);
      textArea.getUI().damageRange(textArea, start, end);
    } catch (BadLocationException ignored) {
    }
  }

  public void setInsertionPointRange(TextTreeEditor textArea, Range range, boolean insertInto) {
    // Clearing first repaints the line of the previous marker, so only one marker is visible at a
    // time.
    clearInsertionPointObject(textArea);
    _insertionPointRange = range;
    _insertInto = insertInto;
    textArea.getUI().damageRange(textArea, range.getStart(), range.getEnd());
    if (!insertInto) {
      // The marker spans the whole line holding the range start, so that line is damaged too.
      damageLineOf(textArea, range.getStart());
    }
  }

  private TextTree getTextTree() {
    return ((TextTreeDocument)textArea.getDocument()).getTextTree();
  }

  /**
   * Expects a non-null source; for a source that is not a MergeNode, its target content value is
   * read.
   */
  private static boolean shouldExtendHighlight(ModelObject source) {
    return source instanceof MergeNode || source.getTargetContent().getValue().contains("\n");
  }

  /**
   * Occurrence marks report the fixed MARK_COLOR no matter what paint the shared painter currently
   * has.
   */
  private static class OccurrenceLayeredHighlightInfoImpl extends RTextAreaHighlighter.LayeredHighlightInfoImpl {
    public OccurrenceLayeredHighlightInfoImpl(Position start, Position end, SmartHighlightPainter painter) {
      setPainter(painter);
      setStartOffset(start);
      setEndOffset(end);
    }

    @Override
    public Color getColor() {
      return Colors.MARK_COLOR;
    }
  }
}
