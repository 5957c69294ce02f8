/*
 * Leaf whose text lives behind a TextPointer. Its length is the pointer's current text length, and
 * null text counts as empty. Edit permission is delegated to the pointer using offsets local to
 * this node.
 */
package com.elnovio.upgrade.smartmerge.texttree.impl;

import com.google.common.base.Strings;
import com.elnovio.upgrade.smartmerge.texttree.spi.TextPointer;

public final class SimpleNode extends AbstractNode {

  /**
   * Text pointer bound to this node (it allows to extract and update text the node holds)
   */
  private final TextPointer _textPointer;

  public SimpleNode(CompositeNode parent, TextPointer textPointer) {
    // The pointer itself is the node's source, so index lookups and returned ranges identify the
    // node by its pointer.
    super(parent, textPointer);

    _textPointer = textPointer;
    // The cached length must be set here. After the pointer's text changes, refreshLength has to
    // run again or ancestor lengths drift.
    refreshLength();
  }

  TextPointer getBinding() {
    return _textPointer;
  }

  @Override
  public boolean canReplaceWith(int from, int to, String value) {
    return _textPointer.canReplaceWith(from, to, value);
  }

  @Override
  int computeLength() {
    String text = getBinding().getText();
    return text == null ? 0 : text.length();
  }

  @Override
  public String toString() {
    return Strings.nullToEmpty(_textPointer.getText());
  }
}
