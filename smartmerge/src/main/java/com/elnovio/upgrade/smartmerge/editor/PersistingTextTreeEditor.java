/*
 * Text tree editor that records whether its document has been edited since it was set, published
 * as a bound dirty property, and renders the merged tree back to text for saving. Setting a
 * document moves the edit listener from the old document to the new one and clears the flag;
 * inserts and removes then mark it dirty.
 */
package com.elnovio.upgrade.smartmerge.editor;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.texttree.TextMapping;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class PersistingTextTreeEditor extends TextTreeEditor {

  public static final String DIRTY_PROPERTY = "TextEditorPane.dirty";

  private final DocumentListener _dirtyListener = new DirtyListener();
  private boolean _dirty;

  @Override
  public void setDocument(Document doc) {
    Document old = getDocument();
    if (old != null) {
      old.removeDocumentListener(_dirtyListener);
    }
    super.setDocument(doc);
    // Clearing before the listener is attached keeps the document switch itself from counting as
    // an edit; doc must be non-null because the listener is then added to it.
    setDirty(false);
    doc.addDocumentListener(_dirtyListener);
  }

  @Override
  public int numberOfGutterIcons() {
    return 2;
  }

  public boolean isDirty() {
    return _dirty;
  }

  public void setDirty(boolean dirty) {
    // The property change fires only on a real flip, with !dirty as the old value.
    if (_dirty != dirty) {
      _dirty = dirty;
      firePropertyChange(DIRTY_PROPERTY, !dirty, dirty);
    }
  }

  public String getTextResult() {
    // The root source of the current tree is rebuilt with the save form of its mapping, and the
    // text of that rebuilt tree is returned.
    TextTree textTree = getDocument().getTextTree();
    MergeNode node = (MergeNode) textTree.getRootSource();
    Mapping mapping = getDocument().getTextTree().getMapping().forSave();
    TextTree savingTextTree = TextMapping.buildMapping(mapping.forSave(), node);
    return savingTextTree.buildText();
  }

  private class DirtyListener implements javax.swing.event.DocumentListener {
    @Override
    public void insertUpdate(final DocumentEvent e) {
      setDirty(true);
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
      setDirty(true);
    }

    /**
     * Attribute-only changes leave the dirty flag untouched.
     */
    @Override
    public void changedUpdate(final DocumentEvent e) {
    }
  }

}
