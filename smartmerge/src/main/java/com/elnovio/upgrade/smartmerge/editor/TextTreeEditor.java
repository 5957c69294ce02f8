/*
 * Gives a read-only syntax text area that displays a TextTreeDocument, using its own highlighter,
 * tooltip supplier, UI delegate and caret. Its default model is a TextTreeDocument over an empty
 * "#root" node, with its own undo history and a text merger. Highlight colors, strike-outs and
 * tooltips all come from a replaceable PresentationProvider, and the default provider returns null
 * for every object, so nothing is decorated. init swaps RTextArea's static undo and redo actions
 * by reflection, once per class loading, and binds Ctrl+Shift+Z to redo. deltaInsideFeature and
 * navigateTo turn a model source into caret offsets and back, using the first text range for that
 * source.
 */
package com.elnovio.upgrade.smartmerge.editor;

import com.elnovio.upgrade.smartmerge.merge.Merger;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeType;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.state.ApplicationStateDatabase;
import com.elnovio.upgrade.smartmerge.state.UndoHistoryManager;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.ui.ViewState;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.RSyntaxUtilities;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RTextAreaEditorKit;
import org.fife.ui.rtextarea.RTextAreaUI;
import org.fife.ui.rtextarea.ToolTipSupplier;
import org.jetbrains.annotations.NotNull;

public abstract class TextTreeEditor extends RSyntaxTextArea
{
  /**
   * Static, because the actions it guards are static fields of RTextArea and are shared by every
   * text area.
   */
  private static boolean _undoRedoOverridden = false;

  @NotNull
  private PresentationProvider _presentationProvider = new PresentationProvider()
  {
    @Override
    public Presentation getPresentation(ModelObject contentPointer) {
      return null;
    }
  };

  protected TextTreeEditor() {
    setSyntaxEditingStyle(SYNTAX_STYLE_NONE);
    setCodeFoldingEnabled(true);
    setAutoIndentEnabled(false);
    setHighlightCurrentLine(false);
    // The highlighter must be a TextTreeDocumentHighlighter, because it reads this editor's
    // presentation provider and document tree while painting.
    setHighlighter(new TextTreeDocumentHighlighter());
    setToolTipSupplier(new TextTreeTooltipSupplier());
    setUseFocusableTips(false);
    setEditable(false);
  }

  @Override
  public void scrollRectToVisible(Rectangle aRect) {
    super.scrollRectToVisible(aRect);
    Gutter gutter = RSyntaxUtilities.getGutter(this);
    if (gutter != null) {
      gutter.repaint();
    }
  }

  public int numberOfGutterIcons() {
    return 1;
  }

  @Override
  protected void init() {
    super.init();
    overrideUndoRedoActions();
    // Adds Ctrl+Shift+Z as a second key for the existing redo action name.
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "RTA.RedoAction");
  }

  @NotNull
  public PresentationProvider getPresentationProvider() {
    return _presentationProvider;
  }

  public void setPresentationProvider(@NotNull PresentationProvider presentationProvider) {
    _presentationProvider = presentationProvider;
  }

  @Override
  protected Document createDefaultModel() {
    // Builds its own database and undo history, so the default document is not connected to any
    // other state.
    UndoHistoryManager<ApplicationState, ViewState> undoHistory = new UndoHistoryManager<>(new ApplicationStateDatabase(), ViewState::new);
    MergeNode emptyTree = new ApplicationStateDatabase().root(LinkType.BASE);
    emptyTree.setName("#root");
    return new TextTreeDocument(undoHistory, emptyTree, new Merger(StandardMergeType.TEXT));
  }

  @Override
  public TextTreeDocument getDocument() {
    return (TextTreeDocument)super.getDocument();
  }

  /**
   * Returns the caret's distance from the start of the source's first range, or 0 if the source
   * has no range. Example: caret 42 and range start 30 give 12. A caret before the range gives a
   * negative value.
   */
  public int deltaInsideFeature(Object source) {
    int caret = getCaretPosition();
    return getDocument().getTextTree().findRangeBySource(source).stream().findFirst().map(r -> caret - r.getStart()).orElse(0);
  }

  /**
   * Moves the caret to the range start plus delta, but never past the range end. Example: range 30
   * to 35 with delta 12 moves the caret to 35. Does nothing if the source has no range.
   */
  public void navigateTo(Object source, int delta) {
    getDocument().getTextTree().findRangeBySource(source).stream().findFirst()
      .ifPresent(r -> getCaret().setDot(Math.min(r.getStart() + delta, r.getEnd())));
  }

  /**
   * Once the flag is set, later calls return immediately, even if a later reflective step fails.
   */
  private static void overrideUndoRedoActions() {
    if (_undoRedoOverridden) {
      return;
    }
    _undoRedoOverridden = true;
    try {
      overrideAction("undoAction", new OverriddenUndoAction());
      overrideAction("redoAction", new OverriddenRedoAction());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Sets the named static field of RTextArea, so the null target is allowed. Accessibility is
   * turned back off in finally, whether or not the set succeeds.
   */
  private static void overrideAction(String field, Action action) throws NoSuchFieldException, IllegalAccessException {
    Field undoAction = RTextArea.class.getDeclaredField(field);
    undoAction.setAccessible(true);
    try {
      undoAction.set(null, action);
    }
    finally {
      undoAction.setAccessible(false);
    }
  }

  @Override
  protected RTextAreaUI createRTextAreaUI() {
    return new TextTreeEditorUI(this);
  }

  private class TextTreeTooltipSupplier implements ToolTipSupplier
  {

    private final Segment _segment = new Segment();

    @Override
    public String getToolTipText(RTextArea textArea, MouseEvent evt) {
      Point p = evt.getPoint();
      int pos = textArea.viewToModel2D(p);
      if (isOverEndOfLine(textArea, pos)) {
        return null;
      }
      return Optional.ofNullable(getDocument())
          .map(TextTreeDocument::getTextTree)
          .map(tree -> tree.findAt(pos, true))
          .map(Range::getSource)
          .map(x -> (ModelObject) x)
          .map(_presentationProvider::getPresentation)
          .map(Presentation::getTooltip)
          .orElse(null);
    }

    /**
     * Reads one character into the reused segment to test whether the offset holds a line break.
     */
    private boolean isOverEndOfLine(RTextArea textArea, int pos) {
      try {
        textArea.getDocument().getText(pos, 1, _segment);
      } catch (BadLocationException e) {
        throw new IllegalStateException(e);
      }
      return  _segment.charAt(0) == '\n';
    }
  }

  /**
   * The menu offers only two of the text area's actions, chosen by index.
   */
  protected JPopupMenu createPopupMenu() {
    JPopupMenu menu = new JPopupMenu();

    menu.add(this.createPopupMenuItem(this.getAction(6)));
    menu.add(this.createPopupMenuItem(this.getAction(4)));

    return menu;
  }

  /**
   * Undo goes through the text area's own undoLastAction, and focus then returns to the text area.
   */
  public static class OverriddenUndoAction extends RTextAreaEditorKit.UndoAction
  {
    public void actionPerformedImpl(ActionEvent e, RTextArea textArea) {
      textArea.undoLastAction();
      textArea.requestFocusInWindow();
    }
  }

  public static class OverriddenRedoAction extends RTextAreaEditorKit.RedoAction
  {
    public void actionPerformedImpl(ActionEvent e, RTextArea textArea) {
      textArea.redoLastAction();
      textArea.requestFocusInWindow();
    }
  }
}
