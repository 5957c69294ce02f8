/*
 * Fixed template text between mapped nodes. It takes its parent's source, so ranges over it report
 * the enclosing composite's object.
 */
package com.elnovio.upgrade.smartmerge.texttree.impl;

public final class VerbatimNode extends AbstractNode {

  /**
   * Text snippet of this verbatim piece from original template
   */
  private final String _verbatim;

  public VerbatimNode(CompositeNode parent, String verbatim) {
    super(parent, parent.getSource());

    _verbatim = verbatim;
    // Set once, since the verbatim text never changes after construction.
    refreshLength();
  }

  @Override
  int computeLength() {
    return _verbatim.length();
  }

  @Override
  public String toString() {
    return _verbatim;
  }

}
