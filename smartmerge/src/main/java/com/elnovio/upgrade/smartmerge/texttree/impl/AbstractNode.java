package com.elnovio.upgrade.smartmerge.texttree.impl;

/**
 * A node of the text tree. Lengths are cached, so every text or structure change must be followed
 * by refreshLengthUp.
 */
public abstract class AbstractNode {

  /**
   * Reference to the parent node
   */
  private final CompositeNode _parent;

  /**
   * Source object of this node
   */
  private final Object _source;

  /**
   * Length of this node in the current syntax tree
   */
  protected int _cachedLength;

  public AbstractNode(CompositeNode parent, Object source) {
    _parent = parent;
    _source = source;
  }

  CompositeNode getParent() {
    return _parent;
  }

  Object getSource() {
    return _source;
  }

  /**
   * Returns <code>true</code> if node can be updated with given text
   *
   * @param from  start of the replaced interval
   * @param to    end of the replaced interval
   * @param value text value to replace interval with
   */
  boolean canReplaceWith(int from, int to, String value) {
    // everything is read-only by default
    return false;
  }

  /**
   * Returns length of this node in the current syntax tree
   */
  public final int getLength() {
    // Stale until refreshed. Ancestors sum these values, and CompositeNode.appendTo fails when
    // they disagree with the real text.
    return _cachedLength;
  }

  /**
   * Recursively refreshes length for the current node and its parent
   */
  final void refreshLengthUp() {
    AbstractNode current = this;

    while (current != null) {
      // The child is refreshed before its parent because a parent sums its children's cached
      // lengths.
      current.refreshLength();
      current = current.getParent();
    }
  }

  final void refreshLength() {
    _cachedLength = computeLength();
  }

  /**
   * Computes length for the current node based on its state
   */
  abstract int computeLength();

  /**
   * Serializes this node to given string builder
   */
  void appendTo(StringBuilder builder) {
    // Subclasses supply their text through toString.
    builder.append(this);
  }

}
