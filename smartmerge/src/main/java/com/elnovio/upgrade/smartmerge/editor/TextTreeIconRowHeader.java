/*
 * Draws a gutter of icons beside a TextTreeEditor, one group per text-tree range, runs a range's
 * enabled action when its line is clicked, and shows the range's tooltip on hover. Ranges come
 * from the document's TextTree. Each range's source is cast to ModelObject and passed to the
 * editor's PresentationProvider, which supplies the icons, overlay, action and tooltip. One inner
 * listener is registered on the current document and moved to each new one when the editor's
 * "document" property changes. It repaints the edited line on inserts and removals, and the whole
 * header after a tree rebuild.
 */
package com.elnovio.upgrade.smartmerge.editor;

import com.google.common.collect.Iterables;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;
import com.elnovio.upgrade.smartmerge.texttree.UpdateResult;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;
import com.elnovio.upgrade.smartmerge.ui.actions.AbstractNodeAction;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import org.fife.ui.rsyntaxtextarea.FoldingAwareIconRowHeader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextTreeIconRowHeader extends FoldingAwareIconRowHeader {

  /**
   * Integer division, so an icon width of 16 gives 2 pixels of padding, and any width below 8
   * gives 0.
   */
  private static final int ICON_HORIZONTAL_PADDING = SmartMergeIcons.GUTTER_ICON_WIDTH / 8;
  private static final int LEFT_MARGIN = ICON_HORIZONTAL_PADDING;
  /**
   * Every icon occupies one slot of this width. The header width set in the constructor is
   * LEFT_MARGIN plus one slot per possible icon.
   */
  private static final int ICON_PADDED_WIDTH =
          SmartMergeIcons.GUTTER_ICON_WIDTH + ICON_HORIZONTAL_PADDING;

  /**
   * Line height and maximum icon count are read once in the constructor, and all later layout uses
   * these cached values.
   */
  private final int _lineHeight;
  private final int _iconYOffset;
  private final int _maxIcons;

  /**
   * The same instance serves as both document listener and rebuild listener, so removing it from
   * an old document detaches both roles.
   */
  private final IconUpdateListener _listener = new IconUpdateListener();

  public TextTreeIconRowHeader(@NotNull TextTreeEditor textArea) {
    super(textArea);

    _lineHeight = textArea.getLineHeight();
    // Centres an icon vertically within its line: a line height of 20 and an icon height of 16
    // give an offset of 2.
    _iconYOffset = (_lineHeight - SmartMergeIcons.GUTTER_ICON_HEIGHT) / 2;
    _maxIcons = textArea.numberOfGutterIcons();

    // Overwrite default width
    width = LEFT_MARGIN + ICON_PADDED_WIDTH * _maxIcons;

    // When the editor swaps documents, both listeners move from the old document to the new one,
    // so repaints follow the document being shown.
    textArea.addPropertyChangeListener("document", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        ((TextTreeDocument) evt.getOldValue()).removeDocumentListener(_listener);
        ((TextTreeDocument) evt.getNewValue()).addDocumentListener(_listener);

        ((TextTreeDocument) evt.getOldValue()).removeRebuildListener(_listener);
        ((TextTreeDocument) evt.getNewValue()).addRebuildListener(_listener);
      }
    });

    // Covers the document present at construction; the property listener above only reacts to
    // later swaps.
    TextTreeDocument document = textArea.getDocument();
    if (document != null) {
      document.addDocumentListener(_listener);
      document.addRebuildListener(_listener);
    }
  }

  @Override
  public void mouseClicked(@NotNull MouseEvent evt) {
    // An offset of -1 means the point maps to no model position, so the click is ignored.
    int offset = textArea.viewToModel2D(evt.getPoint());

    if (offset > -1) {
      AbstractNodeAction action = findAction(offset);

      if (action != null) {
        // The caret moves to the clicked offset before the action runs, so the action sees the
        // clicked position as the caret.
        textArea.getCaret().setDot(offset);

        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ClickHeaderIcon"));
      }
    }
  }

  @Nullable
  private AbstractNodeAction findAction(int offset) {
    PresentationProvider provider = ((TextTreeEditor)textArea).getPresentationProvider();
    Document doc = textArea.getDocument();
    Element root = doc.getDefaultRootElement();
    int index = root.getElementIndex(offset);
    Element element = root.getElement(index);
    int start = element.getStartOffset();
    int end = element.getEndOffset();

    for (Range range : getTextTree().iterateFlat(start, end)) {
      Optional<AbstractNodeAction> action = presentation(provider, range)
              .map(Presentation::getAction)
              .filter(AbstractAction::isEnabled);

      if (action.isPresent()) {
        return action.get();
      }
    }

    return null;
  }

  @Override
  protected void paintComponent(@NotNull Graphics g) {
    // The superclass paints its own gutter first, so the icons are drawn on top of it.
    super.paintComponent(g);

    try {
      paintIcons(g, ((TextTreeEditor) textArea).getPresentationProvider());
    } catch (BadLocationException e) {
      // paintComponent cannot declare the checked exception, so it is rethrown unchecked.
      throw new IllegalStateException(e);
    }
  }

  private void paintIcons(@NotNull Graphics g, @NotNull PresentationProvider provider)
          throws BadLocationException {
    int firstVisibleLine = (visibleRect.y - textAreaInsets.top) / _lineHeight;

    TextTreeEditor editor = (TextTreeEditor) textArea;

    // Past the last line there is nothing to paint, and getLineStartOffset would fail for a line
    // that does not exist.
    if (firstVisibleLine >= editor.getLineCount()) {
      return;
    }

    Document doc = textArea.getDocument();
    Element root = doc.getDefaultRootElement();
    TextTree textTree = getTextTree();
    int start = editor.getLineStartOffset(firstVisibleLine);
    // Iterates from the first visible line to the end of the document. Ranges below the view are
    // skipped one by one in paintIconsForLine rather than ending this loop.
    Iterable<Range> iterate = textTree.iterate(start, Integer.MAX_VALUE);

    for (Range range : iterate) {
      // The line is taken from the range's start offset, so ranges starting on the same line paint
      // into the same slots.
      Presentation presentation = provider.getPresentation((ModelObject)range.getSource());
      if (presentation != null) {
        paintIconsForLine(g, presentation, root.getElementIndex(range.getStart()));
      }
    }
  }

  private void paintIconsForLine(Graphics g, Presentation presentation, int lineNumber)
          throws BadLocationException
  {
    Icon[] icons = presentation.gutterIcons();

    if (icons == null) {
      return;
    }

    TextTreeEditor editor = (TextTreeEditor) textArea;
    int topOfLine = editor.yForLine(lineNumber);
    // -1 means the editor has no y position for this line, so nothing is drawn.
    if (topOfLine == -1) {
      return;
    }

    int bottomOfView = visibleRect.y + visibleRect.height;

    if (topOfLine > bottomOfView) {
      return;
    }
    // Centres a shorter icon array within the full width: with room for 3 icons and 1 supplied,
    // the start moves right by (3 - 1) * slot / 2, which is one slot.
    int iconXOffset = LEFT_MARGIN + (_maxIcons - icons.length) * ICON_PADDED_WIDTH / 2;
    int iconY = topOfLine + _iconYOffset;
    Icon overlayIcon = presentation.getOverlayIcon();

    for (int iconIndex = 0; iconIndex < icons.length; iconIndex++) {
        Icon icon = icons[iconIndex];
        // A null entry leaves its slot blank without shifting the icons after it; the overlay is
        // drawn only over non-null icons.
        if (icon != null) {
          int iconX = iconXOffset + iconIndex * ICON_PADDED_WIDTH;
          icon.paintIcon(this, g, iconX, iconY);
          if (overlayIcon != null) {
            overlayIcon.paintIcon(this, g, iconX, iconY);
          }
        }
      }
  }

  @NotNull
  private TextTree getTextTree() {
    TextTreeEditor editor = (TextTreeEditor)textArea;
    return editor.getDocument().getTextTree();
  }

  /**
   * Uses the presentation of the last range that iterate yields for the hovered line. A null
   * result means no tooltip is shown.
   */
  @Nullable
  public String getToolTipText(@NotNull MouseEvent evt) {
    PresentationProvider provider = ((TextTreeEditor)textArea).getPresentationProvider();

    int offset = textArea.viewToModel2D(evt.getPoint());

    if (offset > -1) {
      try {
        Range range = findDeepestRange(offset);

        if (range == null) {
          return null;
        }

        return presentation(provider, range)
                .map(Presentation::getTooltip)
                .orElse(null);
      } catch (BadLocationException e) {
        throw new IllegalStateException(e);
      }
    }

    return null;
  }

  /**
   * An empty Optional results when the range's source is null or the provider returns no
   * presentation.
   */
  private Optional<Presentation> presentation(PresentationProvider provider, Range range) {
    return Optional.of(range)
            .map(Range::getSource)
            .map(x -> (ModelObject) x)
            .map(provider::getPresentation);
  }

  /**
   * Searches the line from its start up to one character before its end offset, and returns the
   * last range iterate yields there, or null if it yields none.
   */
  private Range findDeepestRange(int offset) throws BadLocationException {
    int line = textArea.getLineOfOffset(offset);
    int start = textArea.getLineStartOffset(line);
    int end = textArea.getLineEndOffset(line) - 1;
    Iterable<Range> ranges = getTextTree().iterate(start, end);
    return Iterables.getLast(ranges, null);
  }

  private class IconUpdateListener implements DocumentListener, RebuildListener {
    @Override
    public void insertUpdate(DocumentEvent evt) {
      repaintLineAtOffset(evt.getOffset());
    }

    @Override
    public void removeUpdate(DocumentEvent evt) {
      repaintLineAtOffset(evt.getOffset());
    }

    /**
     * Repaints a strip one line tall across the full header width at the edited line's position.
     * Nothing is repainted if the line has no y position.
     */
    private void repaintLineAtOffset(int offset) {
      try {
        int line = textArea.getLineOfOffset(offset);
        int lineY = textArea.yForLine(line);
        if (lineY != -1) {
          repaint(0, lineY, getWidth(), _lineHeight);
        }
      } catch (BadLocationException e) {
        throw new IllegalArgumentException(e); // impossible exception
      }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {}

    @Override
    public void before(List<UpdateResult> evt) {}

    /**
     * After a rebuild any line's icons may have changed, so the whole header is repainted.
     * before() and changedUpdate do nothing.
     */
    @Override
    public void after(List<UpdateResult> evt) {
      repaint();
    }
  }

}
