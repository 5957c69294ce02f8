/*
 * Mirror of RangeIterator that walks the tree from the end of the text backwards. The stack holds
 * list iterators read with previous(), and _offset is the end of the next visited node, starting
 * at the root length. In structural mode a composite is still yielded before its children, which
 * then come from last to first. The caller passes start below end.
 */
package com.elnovio.upgrade.smartmerge.texttree.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.elnovio.upgrade.smartmerge.texttree.Range;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.ListIterator;

public class ReverseRangeIterator extends AbstractIterator<Range> {

  private final Deque<ListIterator<AbstractNode>> _stack = new ArrayDeque<>();
  private final int _end;
  private final int _start;
  private final boolean _flat;
  private int _offset;

  public ReverseRangeIterator(CompositeNode node, int start, int end, boolean flat) {
    _flat = flat;
    _start = start;
    _end = end;
    _offset = node.getLength();
    // Positioned after the single element, so the first previous() returns the root.
    _stack.addLast(Collections.<AbstractNode>singletonList(node).listIterator(1));
  }

  @Override
  protected Range computeNext() {
    Range result = null;

    while (!_stack.isEmpty()) {
      ListIterator<AbstractNode> itr = _stack.getLast();
      AbstractNode next = Preconditions.checkNotNull(itr.previous());
      if (!itr.hasPrevious()) {
        _stack.removeLast();
      }

      // Each node is measured back from the current end offset.
      int start = _offset - next.getLength();
      int end = _offset;

      // Going backwards, a node ending at or before _start means every remaining node lies
      // earlier, so iteration stops.
      if (end <= _start) {
        return endOfData();
      } else if (_end <= start) {
        _offset = start;
        continue;
      }

      if (next instanceof CompositeNode) {
        List<AbstractNode> allNodes = ((CompositeNode) next).getChildren();
        // The iterator is placed after the last child. _offset is left as the composite's end,
        // because its last child ends there too.
        _stack.add(allNodes.listIterator(allNodes.size()));
        if (!_flat) {
          result = new Range(start, end, next.getSource());
          break;
        }
      } else {
        _offset = start;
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
