package com.elnovio.upgrade.smartmerge.texttree.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;
import com.elnovio.upgrade.smartmerge.texttree.spi.TextPointer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node for one model object. Its children are the verbatim, simple and composite nodes emitted
 * by mapping.build for its source, and its length is the sum of theirs.
 */
public final class CompositeNode extends AbstractNode {

  /**
   * Container for the intermediate search result (it is possible that range corresponding to a given expression extends
   * its parent composite node)
   */
  class RangeAndNode {

    /**
     * Found node
     */
    private final AbstractNode _node;

    /**
     * Range describing sub-interval covered by the found node
     */
    private final Range _range;

    public RangeAndNode(Range range, AbstractNode node) {
      _node = node;
      _range = range;
    }

    public AbstractNode getNode() {
      return _node;
    }

    public Range getRange() {
      return _range;
    }

  }

  /**
   * Nesting of this node inside given text tree
   */
  private final int _nesting;

  /**
   * List of all direct children of this node
   */
  private final List<AbstractNode> _children = new ArrayList<>();

  public CompositeNode(CompositeNode parent, Mapping mapping, Object source, int nesting) {
    super(parent, source);
    _nesting = nesting;

    // Builds the entire subtree first, since nested composites are constructed during build, and
    // only then computes the length from the children.
    rebuildStructure(null, mapping);
    refreshLength();
  }

  /**
   * Fills given multimap with all child leaf {@link SimpleNode}s and nested {@link CompositeNode}s (it doesn't have any
   * particular order)
   */
  void scanChildren(Multimap<Object, AbstractNode> map) {
    for (AbstractNode node : _children) {
      // do not add verbatim nodes
      if (!(node instanceof VerbatimNode)) {
        // Simple nodes may share a source. A composite fails if its source is already in the map,
        // including the root's source.
        Preconditions.checkState(node instanceof SimpleNode || !map.containsKey(node.getSource()),
            "each composite node must have a unique model object");
        map.put(node.getSource(), node);

        if (node instanceof CompositeNode) {
          ((CompositeNode) node).scanChildren(map);
        }
      }
    }
  }

  /**
   * Appends text of this composite node to provided string builder
   */
  @Override
  public void appendTo(StringBuilder builder) {
    int start = builder.length();
    for (AbstractNode node : _children) {
      node.appendTo(builder);
    }
    int end = builder.length();
    // Catches a missed refreshLengthUp after a text or structure change.
    Preconditions.checkState(end - start == _cachedLength, "Cached length is inconsistent!");
  }

  /**
   * Returns the absolute offset from the root, recursing up through the parents. Throws if node is
   * not a direct child.
   */
  int startOf(AbstractNode node) {
    int offset = 0;
    CompositeNode parent = getParent();
    if (parent != null) {
      // make *this* a current node and find an offset in parent composite node
      offset = parent.startOf(this);
    }

    // iterate over *this* children to find given node
    for (AbstractNode child : _children) {
      if (child == node) {
        return offset;
      }

      offset += child.getLength();
    }

    throw new IllegalStateException("node not found in children list of its parent!");
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    appendTo(builder);
    return builder.toString();
  }

  @Override
  int computeLength() {
    return _children.stream().mapToInt(AbstractNode::getLength).sum();
  }

  /**
   * Rebuilds the structure of this composite node. If the provided text tree index is not <code>null</code> the method
   * removes all node this composite node currently holds and puts new ones from fresh rebuild.
   */
  void rebuildStructure(Multimap<Object, AbstractNode> treeIndex, Mapping mapping) {
    // Old descendants are removed by exact entry, so nodes elsewhere with the same source stay
    // indexed. This composite's own entry is kept.
    if (treeIndex != null) {
      // clear the text tree index
      Multimap<Object, AbstractNode> deleted = HashMultimap.create();
      scanChildren(deleted);
      for (Map.Entry<Object, AbstractNode> entry : deleted.entries()) {
        treeIndex.remove(entry.getKey(), entry.getValue());
      }
    }

    // clear all children
    _children.clear();

    // construct new children
    BuilderImpl builder = new BuilderImpl(mapping);
    mapping.build(builder, getSource(), _nesting);
    // Flushes trailing verbatim text and checks that the build did not end on a simple node.
    builder.commitVerbatim();

    if (treeIndex != null) {
      scanChildren(treeIndex);
    }
  }

  /**
   * parentOffset is this node's absolute start, and from and to are relative to it. A composite
   * child is chosen only when to is strictly inside it. A simple child ending exactly at to is
   * chosen only when expandEditable is set and it accepts insertion at its end. For example, with
   * children "a=" (verbatim), "xy" (simple) and ";", from=to=4 gives Range(2:4) in that case;
   * otherwise it gives this composite's range.
   */
  RangeAndNode findRange(int parentOffset, int from, int to, boolean expandEditable) {
    Preconditions.checkArgument(from <= to);
    int offset = 0;

    for (AbstractNode node : _children) {
      if (node instanceof CompositeNode && to < node.getLength()) {
        return ((CompositeNode) node).findRange(parentOffset + offset, from, to, expandEditable);
      } else if (node instanceof SimpleNode && to <= node.getLength()) {
        boolean canAddToTheEnd = node.canReplaceWith(node.getLength(), node.getLength(), "");
        if (to != node.getLength() || (canAddToTheEnd && expandEditable)) {
          return new RangeAndNode(
              new Range(parentOffset + offset, parentOffset + offset + node.getLength(), node.getSource()), node);
        }
      }

      // The interval starts in this child but is not covered by it, so the enclosing composite is
      // the answer.
      if (from < node.getLength()) {
        // from offset ended before node ends -> no need to search further
        break;
      }

      from -= node.getLength();
      to -= node.getLength();
      offset += node.getLength();
      Preconditions.checkState(from >= 0);
      Preconditions.checkState(to >= 0);
    }

    // Fallback covering this whole composite, so the result is never null.
    return new RangeAndNode(new Range(parentOffset, parentOffset + getLength(), getSource()), this);
  }

  /**
   * List of all direct children of this node
   */
  List<AbstractNode> getChildren() {
    // Returns the live list, not a copy.
    return _children;
  }

  /**
   * Implementation of {@link Mapping.Builder} interface for the <pre>this</pre> composite node
   */
  class BuilderImpl implements Mapping.Builder {

    private final StringBuilder _verbatim = new StringBuilder();
    private final Mapping _mapping;

    public BuilderImpl(Mapping mapping) {
      _mapping = mapping;
    }

    @Override
    public Mapping.Builder verbatim(String verbatim) {
      _verbatim.append(verbatim);
      return this;
    }

    @Override
    public Mapping.Builder composite(Object source) {
      commitVerbatim();

      // The child builds its whole subtree here, one level deeper.
      CompositeNode compositeChild = new CompositeNode(CompositeNode.this, _mapping, source, _nesting + 1);
      _children.add(compositeChild);

      return this;
    }

    @Override
    public Mapping.Builder simple(TextPointer textPointer) {
      commitVerbatim();

      SimpleNode simpleChild = new SimpleNode(CompositeNode.this, textPointer);
      _children.add(simpleChild);

      return this;
    }

    void commitVerbatim() {
      if (_verbatim.length() != 0) {
        _children.add(new VerbatimNode(CompositeNode.this, _verbatim.toString()));
        _verbatim.setLength(0);
      }

      // Runs after the flush, so a simple node followed by no or empty verbatim text before
      // another child or the end of build fails.
      Preconditions
          .checkState(_children.isEmpty() || !(Iterables.getLast(_children) instanceof SimpleNode),
              "each simple node must be followed by a verbatim text!");
    }
  }

}
