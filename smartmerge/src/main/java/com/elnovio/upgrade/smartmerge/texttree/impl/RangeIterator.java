/*
 * Walks the node tree depth-first in document order, yielding ranges that overlap the half-open
 * window from _start to _end. A stack of child iterators replaces recursion, and _offset tracks
 * where the next visited node begins. Flat mode yields every leaf, both verbatim and simple.
 * Structural mode yields a composite's range on entry, before its children, and yields simple
 * leaves, but never verbatim text.
 */
package com.elnovio.upgrade.smartmerge.texttree.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.elnovio.upgrade.smartmerge.texttree.Range;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class RangeIterator extends AbstractIterator<Range> {

  /**
   * Each entry iterates one composite's children. The last entry is the level currently being
   * walked.
   */
  private final Deque<Iterator<AbstractNode>> _stack = new ArrayDeque<>();
  private final int _start;
  private final int _end;
  private final boolean _flat;
  /**
   * Text offset at which the next node taken from the stack begins.
   */
  private int _offset;

  public RangeIterator(CompositeNode node, int start, int end, boolean flat) {
    _flat = flat;
    _start = start;
    _end = end;
    _offset = 0;
    // The root is wrapped in a one-element list so it passes through the same overlap checks as
    // any child.
    _stack.addLast(Collections.<AbstractNode>singletonList(node).iterator());
  }

  @Override
  protected Range computeNext() {
    Range result = null;

    while (!_stack.isEmpty()) {
      Iterator<AbstractNode> itr = _stack.getLast();
      AbstractNode next = Preconditions.checkNotNull(itr.next());
      // An exhausted iterator is popped before the children of next are pushed, so the top of the
      // stack always has a remaining node.
      if (!itr.hasNext()) {
        _stack.removeLast();
      }

      int start = _offset;
      int end = start + next.getLength();

      // Nodes arrive in increasing offset order. Once one starts at or after _end, nothing later
      // can overlap. For example, with _end 10, a node starting at 10 ends the iteration.
      if (_end <= start) {
        return endOfData();
      } else if (end <= _start) {
        _offset = end;
        continue;
      }

      // A composite does not move _offset, because its first child begins at the same position.
      if (next instanceof CompositeNode) {
        List<AbstractNode> allNodes = ((CompositeNode) next).getChildren();
        _stack.add(allNodes.listIterator(0));
        if (!_flat) {
          result = new Range(start, end, next.getSource());
          break;
        }
      } else {
        _offset = end;
        if (_flat || next instanceof SimpleNode) {
          result = new Range(start, end, next.getSource());
          break;
        }
      }
    }

    if (result != null) {
      return result;
    } else {
      return endOfData();
    }
  }

}
