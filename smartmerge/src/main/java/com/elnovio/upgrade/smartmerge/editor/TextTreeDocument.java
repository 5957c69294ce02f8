/*
 * Shows a MutableTextTree, built from a MergeNode by the merger's serializer, as the text of a
 * Swing document, and keeps the two in step in both directions. User edits are first checked by
 * the tree's canReplaceWith. Accepted edits reach the tree through insertUpdate and
 * postRemoveUpdate, and any further changes the tree returns are written back into the document.
 * Model-driven rebuilds run the other way: the tree's rebuild results are applied to the text
 * between before and after RebuildListener events. The _rebuilding flag marks changes this class
 * makes itself, so they skip the check, are not fed back to the tree and fire no undoable edit.
 */
package com.elnovio.upgrade.smartmerge.editor;

import com.elnovio.upgrade.smartmerge.merge.Merger;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.state.UndoHistoryManager;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.CoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.texttree.MutableTextTree;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;
import com.elnovio.upgrade.smartmerge.texttree.UpdateResult;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;
import com.elnovio.upgrade.smartmerge.ui.ViewState;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CompoundEdit;

import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;

public class TextTreeDocument extends RSyntaxDocument
{

  private final UndoHistoryManager<ApplicationState, ViewState> _undoHistory;
  private final MutableTextTree _textTree;
  private final Merger _merger;
  /**
   * True only while this class writes text the tree already holds. Every place that sets it resets
   * it in a finally block, so a failed write cannot leave user edits unchecked or undo events
   * muted.
   */
  private boolean _rebuilding;

  /**
   * The first text is loaded with _rebuilding set, so it bypasses canReplaceWith, is not passed
   * back into the tree it came from, and is not recorded as an undoable edit.
   */
  public TextTreeDocument(UndoHistoryManager<ApplicationState, ViewState> undoHistory, MergeNode node, Merger merger) {
    super("text/xml");
    _undoHistory = undoHistory;
    _merger = merger;
    _textTree = merger.mergeType().serializer().buildTextTree(node);
    _rebuilding = true;
    try {
      replace(0, getLength(), _textTree.buildText(), null);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    } finally {
      _rebuilding = false;
    }
  }

  @Override
  public void remove(int offset, int length) throws BadLocationException {
    // If the tree refuses a user removal, nothing happens and no exception is thrown.
    if (_rebuilding || _textTree.canReplaceWith(offset, offset + length, "")) {
      super.remove(offset, length);
    }
  }

  @Override
  public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
    if (_rebuilding) {
      super.insertString(offset, text, attr);
    }
    else if (_textTree.canReplaceWith(offset, offset, text)) {
      // The text is checked first and only then possibly rewritten by the range at the insertion
      // offset, so the text actually inserted can differ from what was checked.
      text = transformIfNeeded(offset, text);
      super.insertString(offset, text, attr);
    }
  }

  @Override
  protected void fireUndoableEditUpdate(UndoableEditEvent e) {
    // Undoable-edit events are muted while the document rewrites itself from the tree, so those
    // writes never become separate undo steps.
    if (!_rebuilding) {
      super.fireUndoableEditUpdate(e);
    }
  }

  private String transformIfNeeded(int offset, String text) {
    // Looks up the range at the insertion offset with findAt(offset, true). Only a
    // FeatureContentPointer source rewrites the text; any other source leaves it unchanged.
    Range range = _textTree.findAt(offset, true);
    if (range.getSource() instanceof FeatureContentPointer) {
      ((FeatureContentPointer)range.getSource()).getFeatureName();
      return ((FeatureContentPointer)range.getSource()).transformInsertion(text);
    }
    return text;
  }

  public TextTree getTextTree() {
    return _textTree;
  }

  public void updateMapping(Mapping mapping) {
    UpdateResult result = _textTree.updateMapping(mapping);
    resyncDocument(Collections.singletonList(result));
  }

  /**
   * Fires before and after events for every range of the source without changing any text. Each
   * result spans that range and has a null replacement, so listeners can refresh those ranges.
   */
  public void fireUpdateEvent(Object source) {
    List<Range> ranges = _textTree.findRangeBySource(source);
    List<UpdateResult> result = ranges.stream().map(range -> new UpdateResult(range.getStart(), range.getEnd(), null))
      .collect(Collectors.toList());
    fireRebuildEvent(result, true);
    fireRebuildEvent(result, false);
  }

  /**
   * After the action runs through the undo history, an event carrying an empty CompoundEdit
   * notifies this document's undoable-edit listeners. It is dropped if _rebuilding is set.
   */
  public void executeUndoableAction(CoalesceCondition coalesceCondition, Supplier<Boolean> action) {
    _undoHistory.executeUndoableAction(coalesceCondition, action);
    fireUndoableEditUpdate(new UndoableEditEvent(this, new CompoundEdit()));
  }

  public List<UpdateResult> rebuildFromModel(Object source) {
    return rebuildFromModelButDelayResync(source).get();
  }
  /**
   * The tree is rebuilt at once, but the document text is only brought up to date when the
   * returned supplier is called. The caller decides when that happens; rebuildFromModel calls it
   * immediately.
   */
  public Supplier<List<UpdateResult>> rebuildFromModelButDelayResync(Object source) {
    List<UpdateResult> result = _textTree.rebuild(source);
    return (() -> {
      resyncDocument(result);
      return result;
    });
  }

  /**
   * Before-listeners see the old text and after-listeners see the new text. No skip offset is
   * used, so every update is applied.
   */
  private void resyncDocument(List<UpdateResult> result) {
    fireRebuildEvent(result, true);
    updateDocument(result, -1);
    fireRebuildEvent(result, false);
  }

  public void addRebuildListener(RebuildListener listener) {
    listenerList.add(RebuildListener.class, listener);
  }
  public void removeRebuildListener(RebuildListener listener) {
    listenerList.remove(RebuildListener.class, listener);
  }

  protected void fireRebuildEvent(List<UpdateResult> evt, boolean before) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == RebuildListener.class) {
        RebuildListener listener = (RebuildListener) listeners[i + 1];
        if (before) {
          listener.before(evt);
        }
        else {
          listener.after(evt);
        }
      }
    }
  }

  /**
   * Applies updates in list order. Each old start is in the text's coordinates before any update,
   * so offset adds up the shift caused by earlier ones. Example: an update at 5 that removes 2
   * characters and inserts "abcd" adds 2, so a later update at old start 10 is applied at 12. An
   * update whose old start equals skipStart is not written, because the user's edit is already in
   * the document, but its shift still counts.
   */
  private void updateDocument(List<UpdateResult> updates, int skipStart) {
    try {
      _rebuilding = true;
      int offset = 0;
      for (UpdateResult event : updates) {
        if (event.getOldStart() != skipStart) {
          // Called while _rebuilding is true, so these remove and insertString calls skip the tree
          // check and are not reflected back into the tree.
          remove(event.getOldStart() + offset, event.getDelta());
          insertString(event.getOldStart() + offset, event.getReplacement(), null);
        }
        offset += event.getReplacement().length() - event.getDelta();
      }
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    finally {
      _rebuilding = false;
    }
  }

  @Override
  protected void postRemoveUpdate(DefaultDocumentEvent evt) {
    super.postRemoveUpdate(evt);
    reflectUpdate(evt.getOffset(), evt.getLength(), "");
  }

  @Override
  protected void insertUpdate(DefaultDocumentEvent evt, AttributeSet attr) {
    super.insertUpdate(evt, attr);
    String insert;
    try {
      insert = evt.getDocument().getText(evt.getOffset(), evt.getLength());
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    reflectUpdate(evt.getOffset(), 0, insert);
  }

  /**
   * Passes a user edit to the tree and applies whatever changes the tree returns. The change at
   * the edit's own offset is skipped, and updateDocument sets _rebuilding so those writes are not
   * passed back to the tree.
   */
  private void reflectUpdate(int offset, int oldLength, String replacement) {
    if (!_rebuilding) {
      List<UpdateResult> updates = _textTree.updateText(offset, offset + oldLength, replacement);
      updateDocument(updates, offset);
    }
  }

  public Merger getMerger() {
    return _merger;
  }
}
